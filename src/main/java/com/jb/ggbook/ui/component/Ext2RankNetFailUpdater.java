/*
 * Runnable that puts the Ext2 ranking frame into its network-failure state: loading indicator off,
 * the fail view present in the frame's box, the list hidden.
 */
package com.jb.ggbook.ui.component;

import android.view.View;
import android.widget.FrameLayout;

class Ext2RankNetFailUpdater implements Runnable {

	Ext2RankNetFailUpdater(BookRankView rankView) {
		outer = rankView;
	}

	public void run() {
		outer.listViewFrameExt2.setProgressBarLoadingVisibility(false);
		FrameLayout viewBox = outer.listViewFrameExt2.getViewBox();
		boolean inTheView = false;
		// Scanning the box's children by reference keeps repeated runs from adding
		// netFailShowViewExt2 a second time.
		for (int i = 0; i < viewBox.getChildCount(); i++) {
			if (outer.netFailShowViewExt2== viewBox.getChildAt(i)) {
				inTheView = true;
				break;
			}
		}
		if (!inTheView) {
			outer.listViewFrameExt2.getViewBox().addView(
					outer.netFailShowViewExt2);
		}
		outer.rankListViewExt2.setVisibility(View.GONE);
	}

	final BookRankView outer;
}
