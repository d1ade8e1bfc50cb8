/*
 * Shows the network-failure state for the boy rank list: it hides the loading bar, adds the
 * failure view to the frame's view box once, and hides the rank list.
 */
package com.jb.ggbook.ui.component;

import android.view.View;
import android.widget.FrameLayout;

class BoyRankNetFailTask implements Runnable {
    final BookRankView view;

    BoyRankNetFailTask(BookRankView rankView) {
        view = rankView;
    }

    @Override
    public void run() {
        view.listViewFrameBoy.setProgressBarLoadingVisibility(false);
        boolean exists = false;
        FrameLayout viewBox = view.listViewFrameBoy.getViewBox();
        // Children are compared by identity, so the failure view is added only if it is not
        // already in this box; adding the same view twice to one box would throw.
        for (int i = 0; i < viewBox.getChildCount(); i++) {
            if (view.netFailShowViewBoy == viewBox.getChildAt(i)) {
                exists = true;
                break;
            }
        }

        if (!exists) {
            view.listViewFrameBoy.getViewBox().addView(view.netFailShowViewBoy);
        }

        view.rankListViewBoy.setVisibility(View.GONE);
    }
}
