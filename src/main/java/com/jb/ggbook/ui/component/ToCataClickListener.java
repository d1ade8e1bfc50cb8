/*
 * Forwards a click from any view it is attached to to the bottom bar's toCata method, ignoring
 * which view was clicked.
 */
package com.jb.ggbook.ui.component;

import android.view.View;

class ToCataClickListener implements View.OnClickListener {
    final BottomView bottomView;

    ToCataClickListener(BottomView bottomView) {
        this.bottomView = bottomView;
    }

    @Override
    public void onClick(View arg) {
        this.bottomView.toCata();
    }
}
