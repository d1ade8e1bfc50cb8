/*
 * Footer bar for a list that switches between three states: a loading row with a progress bar and
 * label, a more row with an icon and text, and fully hidden. setProgressBarShow(true) selects
 * loading, setProgressBarShow(false) and moreDateFailShow select the more row with default or
 * retry text, and setMoreGone hides everything. isMoreLoading tracks whether loading is the state
 * last set, and it starts as true.
 */
package com.jb.ggbook.ui.component;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.ui.ReaderSettings;

public class BottomLoadMoreView extends LinearLayout {
    private Context context = null;
    private ImageView moreImg;
    private TextView lookMore;
    /**
     * True after construction and after setProgressBarShow(true); every other state setter clears
     * it.
     */
    private boolean isMoreLoading = true;
    private LinearLayout progressbarLayout;
    private ProgressBarExp progressBar;
    
    public BottomLoadMoreView(Context newContext) {
        super(newContext);
        this.context = newContext;
        initView();
    }
    
    /**
     * Builds a centred row holding a new ProgressBarExp and its label, hidden at first, and stores
     * the bar in progressBar.
     */
    private LinearLayout initProgressbarLayout(Context context) {
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(HORIZONTAL);
        ll.setGravity(Gravity.CENTER);
        progressBar = new ProgressBarExp(context);
        TextView pbText = new TextView(context);
        pbText.setText(R.string.progressbar_text);
        pbText.setTextSize(16);
        pbText.setTextColor(context.getResources().getColor(R.color.text_gray));
        ll.addView(progressBar);
        ll.addView(pbText);
        ll.setVisibility(View.GONE);
        
        return ll;
    }
    
    private void initView() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        initProgressbarLayout(context);
        moreImg = new ImageView(context);
        moreImg.setBackgroundDrawable(ReaderSettings.moreIconDrawable);
        lookMore = new TextView(context);
        lookMore.setHeight(ReaderSettings.itemHeight);

        lookMore.setText(context.getResources()
                .getString(R.string.moretext));
        lookMore.setTextSize(ReaderSettings.itemTextSize);
        lookMore.setTextColor(0xff616161);
        lookMore.setVisibility(View.VISIBLE);
        lookMore.setGravity(Gravity.CENTER_VERTICAL);
        
        // Each call to initProgressbarLayout reassigns progressBar, so after this call the field
        // points at the bar inside the layout added here.
        progressbarLayout = initProgressbarLayout(context);
        // Children are ordered progress row, icon, text; the state setters show either the row or
        // the icon and text, never both.
        addView(progressbarLayout);
        addView(moreImg);
        addView(lookMore);
        
        setBackgroundResource(R.drawable.listview_style_one_item_selector);
    }
    public boolean isMoreLoadingFlag() {
        return isMoreLoading;
    }
    /**
     * 网络错误时显示刷新
     */
    public void moreDateFailShow(){
      setVisibility(View.VISIBLE); 
      moreImg.setVisibility(View.VISIBLE);
      lookMore.setVisibility(View.VISIBLE);  
      //显示刷新提示
      String text = context.getResources().getString(R.string.netfail_refresh);
      // The retry text stays until setMoreText or setProgressBarShow(false) replaces it.
      lookMore.setText(text);
      progressbarLayout.setVisibility(View.GONE);
        isMoreLoading = false;
    }
    
    public void setMoreGone(){
        // Collapses the bar to zero height. setProgressBarShow(true) restores its size.
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, 0);
        progressBar.setLayoutParams(lp);
        // Hides the whole bar and each child and clears the loading flag.
        setVisibility(View.GONE); 
        moreImg.setVisibility(View.GONE);
        lookMore.setVisibility(View.GONE);
        progressbarLayout.setVisibility(View.GONE);
        isMoreLoading = false; 
    }
    
    /**
     * 设置是否显示进度条
     * @param show
     */
    public void setProgressBarShow(boolean show) {
        // Showing the progress row hides the icon and text; hiding it restores the default more
        // text, which also replaces any retry text from moreDateFailShow.
        if (show) {
            setVisibility(View.VISIBLE);
            progressBar.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            progressbarLayout.setVisibility(View.VISIBLE);
            moreImg.setVisibility(View.GONE);
            lookMore.setVisibility(View.GONE);
            isMoreLoading = true;
        } else {
            setMoreText(context.getResources()
                    .getString(R.string.moretext));
            setVisibility(View.VISIBLE); 
            progressbarLayout.setVisibility(View.GONE);
            moreImg.setVisibility(View.VISIBLE);
            lookMore.setVisibility(View.VISIBLE);
            isMoreLoading = false;
        }
    }
    
    
    public void setMoreText(String txt){
        lookMore.setText(txt);
    }
}
