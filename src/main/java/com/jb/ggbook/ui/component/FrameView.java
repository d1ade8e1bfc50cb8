/*
 * A full-size frame inflated from one layout, with a top bar, an image panel, a progress panel, a
 * list panel and a bottom caption bar. setViewVisibility picks which panels show for four fixed
 * funid values. Clicks on the three group rows are passed on to the listener set through
 * setOnBottomViewClickListener.
 */
package com.jb.ggbook.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.ui.ReaderSettings;

public class FrameView extends LinearLayout implements View.OnClickListener {
	LayoutInflater inflater;
	ImageView imgLeft;
	TextView text1;
	ImageView imgRight;
	TextView text2;
	TextView title;
	Context context;
	
	private LinearLayout imgLinear;
	private LinearLayout progressBarView;
	private View topView;
	private TextView textNoRecord;
	
	private LinearLayout listViewLinear;
	
	private LinearLayout linearOne;
	private LinearLayout linearTwo;
	private LinearLayout linearThree;
	
	private LinearLayout bottomView;
	private TextView textViewP;
	private ListView listView;
	
	private ViewClickListener listener;

	public int textSize = 14;

	public FrameView(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	private void init()
	{
		// FILL_PARENT in both directions, so the frame takes the whole area its parent gives it.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);  
		setLayoutParams(layoutParams);
		
		inflater = LayoutInflater.from(context);
		
	    View view = inflater.inflate(R.layout.framelayout, this);
	    
	    topView = view.findViewById(R.id.topview);
	    imgLeft = (ImageView)view.findViewById(R.id.img1);
	    text1 = (TextView)view.findViewById(R.id.text1);
	    imgRight = (ImageView)view.findViewById(R.id.img2);
	    text2 = (TextView) view.findViewById(R.id.text2);
	    title = (TextView)view.findViewById(R.id.title);
	    title.setTextColor(0xffffffff);
	    
	    imgLinear = (LinearLayout)view.findViewById(R.id.imgview);
	    
	    progressBarView = (LinearLayout)view.findViewById(R.id.progressbarview);
	    listViewLinear = (LinearLayout)view.findViewById(R.id.listviewshow);
	    bottomView = (LinearLayout)view.findViewById(R.id.bottomshow);
	    
	    textNoRecord = (TextView)view.findViewById(R.id.text_norecord);
	    
	    linearOne = (LinearLayout)view.findViewById(R.id.groupone);
	    linearTwo = (LinearLayout)view.findViewById(R.id.grouptwo);
	    linearThree = (LinearLayout)view.findViewById(R.id.groupthree);
	    
	    linearOne.setOnClickListener(this);
	    linearTwo.setOnClickListener(this);
	    linearThree.setOnClickListener(this);
	    text1.setOnClickListener(this);
	    
	    listView = (ListView)view.findViewById(R.id.listview);
	    // Zero divider height, so list rows sit against each other with no line between them.
	    listView.setDividerHeight(0);
	    
	    textViewP = (TextView)view.findViewById(R.id.bottomcap);
	}

    public ListView getListView()
    {
    	return listView;
    }
    
	@Override
	public void onClick(View v) {
		
		int id = v.getId();		
		// Ids are compared with ReaderSettings.groupOneId, groupTwoId and groupThreeId rather than
		// the R.id values of the group rows. A click is forwarded only when those settings hold
		// the matching ids, and with no listener set, clicks are dropped.
		if(id == ReaderSettings.groupOneId)
		{
			if(null != listener)
				listener.onClick(v);
		}else if(id == ReaderSettings.groupTwoId)
		{
			if(null != listener)
				listener.onClick(v);
		}else if(id == ReaderSettings.groupThreeId)
		{
			if(null != listener)
				listener.onClick(v);
		}else if(id == R.id.text1)
		{	
		}
	}

	/**
	 * There are four states: 65312 shows only the image panel, 65313 only the progress panel,
	 * 65314 the list without the caption and bottom bar, and 65315 the list with both. Any other
	 * value changes nothing, and 65312 and 65313 leave the caption's visibility as it was.
	 */
	public void setViewVisibility(int funId){
		if(funId == 65312)
		{
			imgLinear.setVisibility(View.VISIBLE);
			progressBarView.setVisibility(View.GONE);
			listViewLinear.setVisibility(View.GONE);
			
			bottomView.setVisibility(View.GONE);
		}
		else if(funId == 65313)
		{
			imgLinear.setVisibility(View.GONE);
			progressBarView.setVisibility(View.VISIBLE);
			listViewLinear.setVisibility(View.GONE);
		
			bottomView.setVisibility(View.GONE);
		} 
		else if(funId == 65314)
		{
			imgLinear.setVisibility(View.GONE);
			progressBarView.setVisibility(View.GONE);
			listViewLinear.setVisibility(View.VISIBLE);
			
			textViewP.setVisibility(View.GONE);
			bottomView.setVisibility(View.GONE);
		}else if(funId == 65315)
		{
			imgLinear.setVisibility(View.GONE);
			progressBarView.setVisibility(View.GONE);
			
			textViewP.setVisibility(View.VISIBLE);
			bottomView.setVisibility(View.VISIBLE);
			listViewLinear.setVisibility(View.VISIBLE);
		}
	}
	
    /**
     * True for VISIBLE and also for INVISIBLE; only GONE counts as hidden.
     */
    public boolean isBottonViewShow(){
    	return bottomView.getVisibility() != View.GONE;
    }
	
	public void setNoRecordTextShow(String noRecordText){
		textNoRecord.setText(noRecordText);
	}
	
	public void setOnBottomViewClickListener(ViewClickListener listener){
		this.listener = listener;
	}

	public void setTopViewGone(){
		if(null != topView){
			topView.setVisibility(View.GONE);
		}
	}
	/**
	 * Uses INVISIBLE, so the top bar vanishes but keeps its space, unlike setTopViewGone.
	 */
	public void setTopViewVisibity(){
		if(null != topView){
			topView.setVisibility(View.INVISIBLE);
		}
	}

}
