/*
 * Runnable that puts the girl ranking frame into its network-failure state: loading indicator off,
 * the fail view present in the frame's box, the list hidden.
 */
package com.jb.ggbook.ui.component;

import android.view.View;
import android.widget.FrameLayout;

class GirlRankNetFailUpdater implements Runnable {

	GirlRankNetFailUpdater(BookRankView rankView) {
		outer = rankView;
	}

	public void run() {
		outer.listViewFrameGirl.setProgressBarLoadingVisibility(false);
		FrameLayout viewBox = outer.listViewFrameGirl.getViewBox();
		boolean  inTheView = false;
		// Scanning the box's children by reference keeps repeated runs from adding
		// netFailShowViewGirl a second time.
		for (int i = 0; i < viewBox.getChildCount(); i++) {
			if (outer.netFailShowViewGirl == viewBox.getChildAt(i)) {
				inTheView = true;
				break;
			}
		}
		if (!inTheView) {
			outer.listViewFrameGirl.getViewBox().addView(
					outer.netFailShowViewGirl);
		}
		outer.rankListViewGirl.setVisibility(View.GONE);
	}

	final BookRankView outer;
}
