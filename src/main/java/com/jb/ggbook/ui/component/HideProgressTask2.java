/*
 * Runnable that hides the intro page's progress bar. Both the intro view and its bar are
 * null-checked first, so nothing happens if either one is missing.
 */
package com.jb.ggbook.ui.component;

import android.view.View;

class HideProgressTask2 implements Runnable {
    final BookIntroductionPageView view;

    HideProgressTask2(BookIntroductionPageView page) {
        this.view = page;
    }

    @Override
    public void run() {
        if (null != view.bookIntroductionView && null != view.bookIntroductionView.progressbarView) {
            view.bookIntroductionView.progressbarView.setVisibility(View.GONE);
        }
    }
}
