/*
 * Forwards a click from any attached view to the bottom bar's toRec method, ignoring which view
 * was clicked.
 */
package com.jb.ggbook.ui.component;

import android.view.View;

class ToRecClickListener implements View.OnClickListener {
    final BottomView bottomView;

    ToRecClickListener(BottomView bottomView) {
        this.bottomView = bottomView;
    }

    @Override
    public void onClick(View arg) {
        this.bottomView.toRec();
    }
}
