/*
 * Forwards a click from any view it is attached to to the bottom bar's toSearch method, ignoring
 * which view was clicked.
 */
package com.jb.ggbook.ui.component;

import android.view.View;

class ToSearchClickListener implements View.OnClickListener {
    final BottomView bottomView;

    ToSearchClickListener(BottomView bottomView) {
        this.bottomView = bottomView;
    }

    @Override
    public void onClick(View arg) {
        this.bottomView.toSearch();
    }
}
