/*
 * Runnable that puts the newest ranking frame into its network-failure state: loading indicator
 * off, the fail view present in the frame's box, the list hidden.
 */
package com.jb.ggbook.ui.component;

import android.view.View;
import android.widget.FrameLayout;

class NewRankNetFailUpdater implements Runnable {

	NewRankNetFailUpdater(BookRankView rankView) {
		outer = rankView;
	}

	public void run() {
		outer.listViewFrameNewst.setProgressBarLoadingVisibility(false);
		FrameLayout viewBox = outer.listViewFrameNewst.getViewBox();
		boolean inTheView = false;
		// Scanning the box's children by reference keeps repeated runs from adding
		// netFailShowViewNewst a second time.
		for (int i = 0; i < viewBox.getChildCount(); i++) {
			if (outer.netFailShowViewNewst == viewBox.getChildAt(i)) {
				inTheView = true;
				break;
			}
		}
		if (!inTheView) {
			outer.listViewFrameNewst.getViewBox().addView(
					outer.netFailShowViewNewst);
		}
		outer.rankListViewNewst.setVisibility(View.GONE);
	}

	final BookRankView outer;
}
