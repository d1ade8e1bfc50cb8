/*
 * Shows a titled list of setting choices, each a SettingChooseViewItem with a check image, added
 * to linearBox by addChildView. Each choice's text, image and row go into list, imgList and
 * childViewList in step, so one index names one choice. reset rebuilds every row from list and
 * checks the one whose index matches the SystemSettingActivity position for this viewNum.
 * handleTouchUp forwards a row to the registered TouchUpListener.
 */
package com.jb.ggbook.ui.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.ggbook.config.SystemSettingActivity;
import com.jb.ggbook.mini.tool.R;

import java.util.ArrayList;

public class SystemSettingChooseView extends LinearLayout implements View.OnTouchListener{
	ArrayList childViewList;
	private Context context;
	private LayoutInflater inflater;
	private LinearLayout linearBox;
	Drawable drawableIsCheck;
	Drawable drawableUnCheck;
	private ArrayList list;
	private TextView titleText;
	TouchUpListener listener;
	/**
	 * Chooses which SystemSettingActivity position reset checks (1, 2 or 3) and which row hides
	 * its divider in addChildView.
	 */
	public int viewNum;
	ArrayList imgList;
	public SystemSettingChooseView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public SystemSettingChooseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	
	/**
	 * 添加子元素
	 */
	public void addChildView(String text, boolean isCheck){
		// The item and its inner row are both tagged with the choice text.
		SettingChooseViewItem v = new SettingChooseViewItem(context);
		v.setTag(text);
		v.relative.setTag(text);
		
		if(isCheck){
			v.img.setBackgroundDrawable(drawableIsCheck);
		}else{
			v.img.setBackgroundDrawable(drawableUnCheck);
		}
		
		SystemSettingChooseViewTouchListener imgTouch  = new SystemSettingChooseViewTouchListener(SystemSettingChooseView.this);
		v.relative.setOnTouchListener(imgTouch);
		
		v.textView.setText(text);
		list.add(text);
		imgList.add(v.img);
		childViewList.add(v.relative);
		linearBox.addView(v);
		// Hides the divider on the row that ends the list: the second row when viewNum is 1 or 2,
		// otherwise the fifth. Rows added after that keep their dividers.
		if(viewNum == 1){
			if (childViewList.size() == 2) 
	    	{
				v.devideLine.setVisibility(View.GONE);
			}	
		}else if(viewNum == 2){
			if (childViewList.size() == 2) 
	    	{
				v.devideLine.setVisibility(View.GONE);
			}	
		}else{
			if (childViewList.size() == 5) 
	    	{
				v.devideLine.setVisibility(View.GONE);
			}	
		}
		
	}
	
	public void handleTouchUp(View v){
		if(null!=listener){
			listener.handleTouchUpEvent(v);
		}
	}
	
	/**
	 * Must run before addChildView, because it creates the three lists and finds linearBox. The
	 * layout is inflated with this as root, so its views become children of this view.
	 */
	public void initView(){
		LinearLayout.LayoutParams l  = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setLayoutParams(l);

		drawableIsCheck = context.getResources().getDrawable(R.drawable.settingsel);
		drawableUnCheck = context.getResources().getDrawable(R.drawable.settingunsel);

		SystemSettingChooseView.this.setOnTouchListener(this);
		
		childViewList = new ArrayList();
		imgList = new ArrayList();
		list = new ArrayList();
		inflater = LayoutInflater.from(context);
		View v =inflater.inflate(R.layout.sys_setting_choose_view, SystemSettingChooseView.this);
		linearBox = (LinearLayout)v.findViewById(R.id.linearBox);
		titleText = (TextView)v.findViewById(R.id.titleText);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (getVisibility() != View.GONE) {
			return true;
		} else {
			return false;
		}
	}

	public void removeChildView(){
		
	}
	
	public void reset(){
		// The view lists and rows are cleared; a copy of list is the source for rebuilding, and
		// list is refilled as the rows are added again.
		childViewList.clear();
		imgList.clear();
		linearBox.removeAllViews();
		ArrayList texts = new ArrayList(list);
		list.clear();
		// An index matching the position for the current viewNum is added checked; every other
		// index, and every index when viewNum is not 1 to 3, gets an unchecked row.
		for(int i=0; i<texts.size(); i++){
			if(1 == viewNum){
				if(SystemSettingActivity.bookDownPosition == i){
					addChildView((String)texts.get(i), true);
					continue;
				}
			}else if(2 == viewNum){
				if(SystemSettingActivity.imgDownPosition == i){
					addChildView((String)texts.get(i), true);
					continue;
				}
			}else if(3 == viewNum){
				if(SystemSettingActivity.preDownPosition == i){
					addChildView((String)texts.get(i), true);
					continue;
				}
			}
			addChildView((String)texts.get(i), false);
		}
	}
	
	/**
	 * Clears only the text list: the rows on screen stay, and a later reset rebuilds no rows.
	 */
	public void resetList(){
		list.clear();
	}
	
	/**
	 * 设置监听器
	 */
	public void setOnHandleTouchUpListener(TouchUpListener l){
		this.listener = l;
	}
	
	/**
	 * 设置标题
	 */
	public void setTitleText(String str){
		titleText.setText(str);
	}
}
