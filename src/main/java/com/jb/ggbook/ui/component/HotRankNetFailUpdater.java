/*
 * Runnable that puts the hot ranking frame into its network-failure state: loading indicator off,
 * the fail view present in the frame's box, the list hidden.
 */
package com.jb.ggbook.ui.component;

import android.view.View;
import android.widget.FrameLayout;

class HotRankNetFailUpdater implements Runnable {

	HotRankNetFailUpdater(BookRankView rankView) {
		outer = rankView;
	}

	public void run() {
		outer.listViewFrameHost.setProgressBarLoadingVisibility(false);
		FrameLayout viewBox = outer.listViewFrameHost.getViewBox();
		boolean inTheView = false;
		// Scanning the box's children by reference keeps repeated runs from adding
		// netFailShowViewHotst a second time.
		for (int i = 0; i < viewBox.getChildCount(); i++) {
			if (outer.netFailShowViewHotst == viewBox.getChildAt(i)) {
				inTheView = true;
				break;
			}
		}
		if (!inTheView) {
			outer.listViewFrameHost.getViewBox().addView(
					outer.netFailShowViewHotst);
		}
		outer.rankListViewHotst.setVisibility(View.GONE);
	}

	final BookRankView outer;
}
