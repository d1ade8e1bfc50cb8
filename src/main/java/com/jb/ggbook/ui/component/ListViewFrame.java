/*
 * A FrameLayout inflates one layout into itself and switches among three overlapping children: a
 * loading indicator (pregressShow), an empty-record background (bgImg) and a content box that
 * callers fill through addViewToBox or getViewBox. Each visibility setter sets all three children
 * together, so the last call decides what is seen. The loading variants keep the box visible under
 * the indicator. setProgressBarVisibility and setProgressBarAndBottonBarVisibility hide the box
 * while loading.
 */
package com.jb.ggbook.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.ggbook.mini.tool.R;

/**
 * 封装的listview
 */
public class ListViewFrame extends FrameLayout {

	private LinearLayout pregressShow;
	private TextView noRecordText;
	private FrameLayout box;
	private LinearLayout bgImg;
	LayoutInflater inflater;
	private ViewPagerExp viewPager;
	Context context;

	public ListViewFrame(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public ListViewFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();

	}

	/**
	 * 初始化控件，设置布局参数
	 */
	@SuppressWarnings("deprecation")
	private void init() {
		FrameLayout.LayoutParams frame_layoutParams = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// Both constructors run init, so instances built in code and instances built from XML get
		// the same children.
		this.setLayoutParams(frame_layoutParams);

		inflater = LayoutInflater.from(context);

		View view = null;
		try {
			// Inflating with this frame as root attaches the layout's views to it and returns this
			// frame, so the lookups below search the new children. If inflation throws, the
			// exception is swallowed and the four child fields stay null.
			view = inflater.inflate(R.layout.listview_frame_layout, this);			
		} catch (Exception e) {}
		
		if(null != view){
			pregressShow = (LinearLayout) view.findViewById(R.id.progressshow);
			noRecordText = (TextView) view.findViewById(R.id.text_norecord);
			box = (FrameLayout) view.findViewById(R.id.view_box);
			bgImg = (LinearLayout) view.findViewById(R.id.imgview);
			
			// The same fill-parent params are reused so that the background and the indicator each
			// cover the whole frame, overlapping the box.
			bgImg.setLayoutParams(frame_layoutParams);
			pregressShow.setLayoutParams(frame_layoutParams);
		}
	}

	@SuppressWarnings("deprecation")
	public void addViewToBox(View v) {
		box.addView(v);
	}

	/**
	 * Returns the box itself, so callers can add or remove content directly.
	 */
	public FrameLayout getViewBox() {
		return box;
	}

	@SuppressWarnings("deprecation")
	public void setBoxViewShow() {
		// Hides the background and takes the indicator out of layout with GONE, leaving only the
		// box.
		bgImg.setVisibility(View.INVISIBLE);
		pregressShow.setVisibility(View.GONE);
		box.setVisibility(View.VISIBLE);
	}
	
	public void setNoRecordText(String txt){
		noRecordText.setText(txt);
	}
	
	/**
	 * 显示、隐藏 转载progressBar 和 box，实现空视图显示
	 * 
	 * @param showNoRecords
	 *            ： 为真，显示空视图；为假，显示box
	 */
	@SuppressWarnings("deprecation")
	public void setNoRecordView(boolean showNoRecords) {
		if (showNoRecords) {
			bgImg.setVisibility(View.VISIBLE);
			pregressShow.setVisibility(View.GONE);
			box.setVisibility(View.INVISIBLE);
		} else {
			pregressShow.setVisibility(View.INVISIBLE);
			bgImg.setVisibility(View.GONE);
			box.setVisibility(View.VISIBLE);
		}
		this.invalidate();
	}

	/**
	 * 为真，显示 转载progressBar 并隐藏 box；为假，显示 box。空背景图始终隐藏
	 * 
	 * @param visible
	 *            是否显示 progressBar
	 */
	@SuppressWarnings("deprecation")
	public void setProgressBarAndBottonBarVisibility(boolean visible) {
		// Gives the same visibility for each value of visible as setProgressBarVisibility.
		if (visible) {
			pregressShow.setVisibility(View.VISIBLE);
			box.setVisibility(View.INVISIBLE);
			bgImg.setVisibility(View.INVISIBLE);
		} else {
			pregressShow.setVisibility(View.INVISIBLE);
			box.setVisibility(View.VISIBLE);
			bgImg.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 显示或隐藏 转载progressBar（透明背景），box 保持显示
	 * 
	 * @param visible
	 *            是否显示 progressBar
	 */
	@SuppressWarnings("deprecation")
	public void setProgressBarLoadingVisibility(boolean visible) {
		// Alpha 0 in this ARGB value makes the indicator's background fully transparent, so the
		// box shows through while loading. The colour stays set after this call returns.
		pregressShow.setBackgroundColor(0x00ffffff);
		if (visible) {
			pregressShow.setVisibility(View.VISIBLE);
			box.setVisibility(View.VISIBLE);
			bgImg.setVisibility(View.INVISIBLE);
		} else {
			pregressShow.setVisibility(View.INVISIBLE);
			box.setVisibility(View.VISIBLE);
			bgImg.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 显示或隐藏 转载progressBar，box 保持显示
	 * 
	 * @param visible
	 *            是否显示 progressBar
	 * @param bgColor
	 *            progressBar 的背景色
	 */
	@SuppressWarnings("deprecation")
	public void setProgressBarLoadingVisibility(boolean visible,int bgColor) {
		if (visible) {
			pregressShow.setVisibility(View.VISIBLE);
			pregressShow.setBackgroundColor(bgColor);
			box.setVisibility(View.VISIBLE);
			bgImg.setVisibility(View.INVISIBLE);
		} else {
			// The colour is set in both branches, so it is already in place when the indicator is
			// shown again later.
			pregressShow.setBackgroundColor(bgColor);
			pregressShow.setVisibility(View.INVISIBLE);
			box.setVisibility(View.VISIBLE);
			bgImg.setVisibility(View.INVISIBLE);
		}
	}

	@SuppressWarnings("deprecation")
	public void setProgressBarVisibility(boolean visible) {
		if (visible) {
			pregressShow.setVisibility(View.VISIBLE);
			box.setVisibility(View.INVISIBLE);
			bgImg.setVisibility(View.INVISIBLE);
		} else {
			pregressShow.setVisibility(View.INVISIBLE);
			box.setVisibility(View.VISIBLE);
			bgImg.setVisibility(View.INVISIBLE);
		}
	}

	public void setViewPager(ViewPagerExp viewPager) {
		this.viewPager = viewPager;
	}

}
