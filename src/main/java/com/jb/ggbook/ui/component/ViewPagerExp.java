/*
 * ViewPager whose public isTouch flag, when true, stops it from intercepting touches so that its
 * children get them. Exceptions thrown while intercepting or measuring are printed and not passed
 * on.
 */
package com.jb.ggbook.ui.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ViewPagerExp extends ViewPager{
	
	public boolean isTouch = false;
	
	public ViewPagerExp(Context context) {
		super(context);
	}
	
	public ViewPagerExp(Context context,AttributeSet attrs) {
		super(context,attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean res = false;
		try{
			// When the base call throws, res stays false, so the event goes on to the children.
			if(!isTouch)
				res = super.onInterceptTouchEvent(event);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports true only when the given view is this pager itself.
	 */
	public boolean onTouch(View v, MotionEvent event) {
        return v == this;
    }

}
