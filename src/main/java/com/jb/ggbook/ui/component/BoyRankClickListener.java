/*
 * Retry handler for the boy ranking list that asks the controller for page 1 of the 4002 ranking,
 * filtered by pty3.
 */
package com.jb.ggbook.ui.component;

import android.view.View;

import com.jb.ggbook.ui.task.UrlHelper;

class BoyRankClickListener implements OnRetryClickListener {

	BoyRankClickListener(BookRankView rankView) {
		outer = rankView;
	}

	public void onViewClick(View v) {
		// A pty3 of -1 means nothing happens at all, not even the progress bar.
		if (-1 != outer.pty3) {
			outer.listViewFrameBoy.setProgressBarVisibility(true);
			String getRanking = UrlHelper.buildAutoUrl(4002);
			getRanking = UrlHelper.putQueryParam(
					getRanking, "pty", Integer.valueOf(outer.pty3));
			getRanking = UrlHelper.putQueryParam(
					getRanking, "pn", Integer.valueOf(1));
			outer.controller.requestPage(
					getRanking,
					4002, null);
		}
	}

	final BookRankView outer;
}
