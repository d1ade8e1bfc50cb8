/*
 * Gesture listener that finishes the activity on a rightward fling. It does so only when the
 * paired ViewPager was on its first page at touch-down, or when no pager was given. Leftward
 * flings go to onSwipeLeft, which subclasses can override and which returns false here.
 */
package com.evrotia.app.common;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 左右滑屏手势监听
 *
 */
public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
	private int pageIndex;// decide to finish activity
	private Activity activity;
	private ViewPager pager;

	public SwipeGestureListener(Activity app, ViewPager viewpager) {
		activity = app;
		pager = viewpager;
	}

	public SwipeGestureListener(Activity app) {
		activity = app;
	}

	protected boolean finishActivity() {
		activity.finish();
		return true;
	}

	protected boolean onSwipeLeft() {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		if (pager != null) {
			pageIndex = pager.getCurrentItem();
		}
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		final float SWIPE_MIN_DISTANCE = 120;
		final float SWIPE_MAX_OFF_PATH = 250;
		final float SWIPE_THRESHOLD_VELOCITY = 100;
		try {
			// Flings that drift more than 250 px vertically are ignored; both directions need over
			// 120 px of horizontal travel and over 100 px/s of horizontal speed.
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
				return false;
			}
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				return onSwipeLeft();
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				// A rightward fling that rises more than 40 px is rejected.
				if (e1.getY() - e2.getY() > 40) {
					return false;
				} else {
					if (pageIndex == 0)
						return finishActivity();
				}
			}
		} catch (Exception e) {
			// nothing
		}
		return false;

	}
}
