/*
 * Retry handler for the newest ranking list that asks the controller for page 1 of the 4002
 * ranking, filtered by pty2.
 */
package com.jb.ggbook.ui.component;

import android.view.View;

import com.jb.ggbook.ui.task.UrlHelper;

class NewRankClickListener implements OnRetryClickListener {

	NewRankClickListener(BookRankView rankView) {
		outer = rankView;
	}

	public void onViewClick(View v) {
		// A pty2 of -1 means nothing happens at all, not even the progress bar.
		if (-1 != outer.pty2) {
			outer.listViewFrameNewst.setProgressBarVisibility(true);
			String getRanking = UrlHelper.buildAutoUrl(4002);
			getRanking = UrlHelper.putQueryParam(
					getRanking, "pty", Integer.valueOf(outer.pty2));
			getRanking = UrlHelper.putQueryParam(
					getRanking, "pn", Integer.valueOf(1));
			outer.controller.requestPage(
					getRanking,
					4002, null);
		}
	}

	final BookRankView outer;
}
