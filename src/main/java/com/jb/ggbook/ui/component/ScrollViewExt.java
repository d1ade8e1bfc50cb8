/*
 * Wraps a ScrollView that forwards every ComponentCallback call except recycle to its first child,
 * and tells an optional listener when scrolling settles. onScrollChanged clears isComputeScroll
 * and calls onScrollReset. The next computeScroll pass only sets the flag again, and each pass
 * after that calls onScrolled until the scroll position changes again. A cancelled touch also
 * calls onScrolled at once, and every touch goes to a GestureDetector with a ScrollGestureListener
 * before the ScrollView handles it.
 */
package com.jb.ggbook.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.jb.ggbook.ui.task.BasePage;

public class ScrollViewExt extends ScrollView implements ComponentCallback{
	
	private GestureDetector mDetector;
	
	/**
	 * Shared by computeScroll and onScrollChanged so that onScrolled is skipped on the first pass
	 * after a scroll change.
	 */
	private boolean isComputeScroll = false;
	
	/**
	 * May stay null; every use checks it first.
	 */
	public ScrollViewListener scrollViewListener;

	public ScrollViewExt(Context context) {
		super(context);
		ScrollGestureListener listener = new ScrollGestureListener(this);
		mDetector = new GestureDetector(listener);
	}

	public ScrollViewExt(Context context, AttributeSet attrs) {
		super(context, attrs);
		ScrollGestureListener listener = new ScrollGestureListener(this);
		mDetector = new GestureDetector(listener);
	}

	@Override
	public int getCacheType() {
		// The first child must exist and implement ComponentCallback; otherwise these delegating
		// calls fail with NullPointerException or ClassCastException.
		ComponentCallback cc = (ComponentCallback)getChildAt(0);
		return cc.getCacheType();
	}

	@Override
	public BasePage getController() {
		ComponentCallback cc = (ComponentCallback)getChildAt(0);
		return cc.getController();
	}

	@Override
	public int getFunid() {
		ComponentCallback cc = (ComponentCallback)getChildAt(0);
		return cc.getFunid();
	}

	@Override
	public boolean handleBackKeyEvent() {
		ComponentCallback cc = (ComponentCallback)getChildAt(0);
		return cc.handleBackKeyEvent();
	}

	@Override
	public void onChangeThemeNotify(String themePath) {
		ComponentCallback cc = (ComponentCallback)getChildAt(0);
		cc.onChangeThemeNotify(themePath);
	}

	@Override
	public void onLoadedNotify(Object params) {
		ComponentCallback cc = (ComponentCallback)getChildAt(0);
		cc.onLoadedNotify(params);
	}

	@Override
	public void onOperationResultNotify(Object obj, byte type) {
		ComponentCallback cc = (ComponentCallback)getChildAt(0);
		cc.onOperationResultNotify(obj, type);
	}

	/**
	 * Unlike the other callbacks, this one is not forwarded to the child and always returns false.
	 */
	@Override
	public boolean recycle() {
		return false;
	}

	@Override
	public void onUnloadedNotify(Object params) {
		ComponentCallback cc = (ComponentCallback)getChildAt(0);
		cc.onUnloadedNotify(params);
	}

	@Override
	public int onUpdateDateNotify(String url, Object params, byte netWorkType) {
		ComponentCallback cc = (ComponentCallback)getChildAt(0);
		return cc.onUpdateDateNotify(url, params, netWorkType);
	}
	
	@Override
	public void computeScroll() {
		super.computeScroll();
		if(isComputeScroll){
			if(null != scrollViewListener)
				scrollViewListener.onScrolled();
		}
		isComputeScroll = true;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		isComputeScroll = false;
		if(null != scrollViewListener)
			scrollViewListener.onScrollReset();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The detector's return value is ignored, so the ScrollView still processes every event
		// itself.
		mDetector.onTouchEvent(ev);
		if(MotionEvent.ACTION_CANCEL == ev.getAction())
			if(null != scrollViewListener)
				scrollViewListener.onScrolled();
		return super.onTouchEvent(ev);
	}
	
	

}
