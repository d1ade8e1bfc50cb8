/*
 * Swallows touches on the tip layer only while it has more than one child and its first child is
 * visible; otherwise touches pass on.
 */
package com.jb.ggbook.mini;

import android.view.MotionEvent;
import android.view.View;

class PopupTouchListener implements View.OnTouchListener {

	final GGBookMini activity;

	PopupTouchListener(GGBookMini activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean consume = false;
		if (this.activity.tipLayout.getChildCount() > 1) {
			consume = this.activity.tipLayout.getChildAt(0).getVisibility() == View.VISIBLE;
		}

		return consume;
	}
}
