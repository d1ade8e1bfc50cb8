/*
 * Stacks a vertical column and a horizontal overlay in one FrameLayout. The column holds a top
 * box, a SlideLayoutWithTitlePro that takes the remaining height, and a bottom box, and the
 * overlay linear, added last, sits above it. The add and remove methods put caller views into one
 * of the three boxes, and the getters and setTabTopText pass through to the slide view. init runs
 * in every constructor, so the boxes exist before any of these calls.
 */
package com.jb.ggbook.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jb.ggbook.ui.componentpro.SlideLayoutWithTitlePro;

public class SlideLayoutWithTitleFrame extends FrameLayout {

	private SlideLayoutWithTitlePro slide;
	private LinearLayout linear ;
	private LinearLayout boxTop;
	private LinearLayout boxBottom;

	private LinearLayout slideLinear;
	public SlideLayoutWithTitleFrame(Context context) {
		super(context);
		init(context);
	}

	public SlideLayoutWithTitleFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SlideLayoutWithTitleFrame(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * 向浮动的box中添加view
	 */
	public void addViewIn(View v){
		if(null!=linear){
			linear.addView(v);
		}
	}
	
	/**
	 * 添加view到底部的Box中
	 */
	public void addViewToBottomBox(View v){
		if(null!=boxBottom){
			boxBottom.addView(v);
		}
		
	}
	/**
	 * 添加view到顶部的Box中
	 */
	public void addViewToBox(View view){
		if(null!=boxTop){
			boxTop.addView(view);
		}
	}
	/**
	 * 获取父层View
	 */
	public SlideLayoutWithTitlePro getSlideView(){
		return slide;
	}
	/**
	 * 获取ViewPager
	 */
	public ViewPagerExp getViewPager(){
		return slide.mPager;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch that reaches the frame itself, so none propagates to its parent.
		return true;
	}
	/**
	 * 移除顶部Box中的所有view
	 */
	public void removeAllViewOutBox(View v){
		if(null!=boxTop){
			boxTop.removeAllViews();
		}
	}
	
	/**
	 * 移除底部Box中的view
	 */
	public void removeAllViewOutBottomBox(View view){
		if(null!=boxBottom){
			boxBottom.removeAllViews();
		}
	}
	/**
	 * 移除顶部Box中的View
	 */
	public void removeViewOutBox(View v){
		if(null!=boxTop){			
			boxTop.removeView(v);
		}
	}
	/**
	 * 移除添加在浮动的Box中的View
	 */
	public void removeViewOut(){
		if(null!=linear){
			linear.removeAllViews();
		}
	}
	
	/**
	 * 移除底部Box中的View
	 */
	public void removeViewOutBottomBox(View view){
		if(null!=boxBottom){			
			boxBottom.removeView(view);
		}
	}
	
	/**
	 * 设置最顶层的文字
	 */
	public void setTabTopText(int index, String text){
		slide.setTabTopText(index, text);
	}
	/**
	 * 初始化成员变量
	 */
	public void init(Context context) {
		slide = new SlideLayoutWithTitlePro(context);
		linear = new LinearLayout(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, 
				LayoutParams.FILL_PARENT);
		linear.setLayoutParams(params);
		linear.setOrientation(LinearLayout.HORIZONTAL);
		
		slideLinear = new LinearLayout(context);
		slideLinear.setLayoutParams(params);
		slideLinear.setOrientation(LinearLayout.VERTICAL);
		
		boxTop = new LinearLayout(context);
		LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 
				LayoutParams.WRAP_CONTENT);
		topParams.weight = 0f;
		boxTop.setLayoutParams(topParams);
		
		boxBottom = new LinearLayout(context);
		boxBottom.setOrientation(LinearLayout.VERTICAL);
		boxBottom.setLayoutParams(topParams); 
		
		LinearLayout.LayoutParams slideParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 
				LayoutParams.FILL_PARENT);
		slideParams.weight = 1f;
		slide.setLayoutParams(slideParams);
		
		slideLinear.addView(boxTop);
		slideLinear.addView(slide);
		slideLinear.addView(boxBottom);
		
		this.addView(slideLinear);
		this.addView(linear);
	}
}
