/*
 * Touch listener that dismisses a visible progress bar on a BookIntroductionView. A touch while
 * the bar is visible hides the bar and consumes the event by returning true. Otherwise it returns
 * false, so the touch is passed on.
 */
package com.jb.ggbook.ui.component;

import android.view.MotionEvent;
import android.view.View;

class ProgressTouchListener implements View.OnTouchListener {
    final BookIntroductionView view;

    ProgressTouchListener(BookIntroductionView page) {
        this.view = page;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result;
        if (this.view.progressbarView.getVisibility() == View.VISIBLE) {
            this.view.progressbarView.setVisibility(View.GONE);
            result = true;
        } else {
            result = false;
        }
        return result;
    }
}
