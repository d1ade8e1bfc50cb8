/*
 * Runnable that makes the chapter adapter's progress tip invisible, but only while lastPosition is
 * 0; for any other value it does nothing.
 */
package com.jb.ggbook.ui.component;

import android.view.View;

class HideNavTask implements Runnable {
    final ChapterListAdapter owner;

    HideNavTask(ChapterListAdapter adapter) {
        this.owner = adapter;
    }

    @Override
    public void run() {
        if (owner.lastPosition == 0) {
            owner.progressTip.setVisibility(View.INVISIBLE);
        }
    }
}
