/*
 * Runnable that puts the Ext1 ranking frame into its network-failure state: loading indicator off,
 * the fail view present in the frame's box, the list hidden.
 */
package com.jb.ggbook.ui.component;

import android.view.View;
import android.widget.FrameLayout;

class Ext1RankNetFailUpdater implements Runnable {

	Ext1RankNetFailUpdater(BookRankView rankView) {
		outer = rankView;
	}

	public void run() {
		outer.listViewFrameExt1.setProgressBarLoadingVisibility(false);
		FrameLayout viewBox = outer.listViewFrameExt1.getViewBox();
		boolean inTheView = false;
		// Scanning the box's children by reference keeps repeated runs from adding
		// netFailShowViewExt1 a second time.
		for (int i = 0; i < viewBox.getChildCount(); i++) {
			if (outer.netFailShowViewExt1 == viewBox.getChildAt(i)) {
				inTheView = true;
				break;
			}
		}
		if (!inTheView) {
			outer.listViewFrameExt1.getViewBox().addView(
					outer.netFailShowViewExt1);
		}
		outer.rankListViewExt1.setVisibility(View.GONE);
	}

	final BookRankView outer;
}
