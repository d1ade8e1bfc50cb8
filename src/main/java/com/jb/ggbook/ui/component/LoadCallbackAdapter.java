/*
 * ScrollViewListener for a BookIntroductionView whose scroll and scroll-reset callbacks both do
 * nothing.
 */
package com.jb.ggbook.ui.component;

class LoadCallbackAdapter implements ScrollViewListener {
    final BookIntroductionView view;

    LoadCallbackAdapter(BookIntroductionView page) {
        this.view = page;
    }

    @Override
    public void onScrolled() {

    }

    @Override
    public void onScrollReset() {

    }
}
