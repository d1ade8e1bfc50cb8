/*
 * Forwards a click from any view it is attached to to the bottom bar's toRank method, ignoring
 * which view was clicked.
 */
package com.jb.ggbook.ui.component;

import android.view.View;

class ToRankClickListener implements View.OnClickListener {
    final BottomView bottomView;

    ToRankClickListener(BottomView bottomView) {
        this.bottomView = bottomView;
    }

    @Override
    public void onClick(View arg) {
        this.bottomView.toRank();
    }
}
