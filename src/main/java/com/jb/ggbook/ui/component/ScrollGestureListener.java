package com.jb.ggbook.ui.component;

import android.view.GestureDetector;
import android.view.MotionEvent;

class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
	
	final ScrollViewExt owner;
	ScrollGestureListener(ScrollViewExt owner) {
		this.owner = owner;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true on down lets the gesture detector go on to deliver the scroll events that
		// follow.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Fires only when the x distance exceeds the y distance and a listener is set; magnitudes
		// are compared, not signed values.
		if (Math.abs(distanceX) > Math.abs(distanceY)
				&& null != owner.scrollViewListener) {
			owner.scrollViewListener.onScrolled();
		}
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
}
