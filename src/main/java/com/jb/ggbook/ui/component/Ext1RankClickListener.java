/*
 * Retry handler for the Ext1 ranking list that requests page 1 of the 4002 ranking for pty5
 * through the controller. The progress bar is turned on before the pty5 check, so it also appears
 * when pty5 is -1 and no request is sent.
 */
package com.jb.ggbook.ui.component;

import android.view.View;

import com.jb.ggbook.ui.task.UrlHelper;

class Ext1RankClickListener implements OnRetryClickListener {

	Ext1RankClickListener(BookRankView rankView) {
		outer = rankView;
	}

	public void onViewClick(View v) {
		outer.listViewFrameExt1.setProgressBarVisibility(true);
		if (-1 != outer.pty5) {
			String getRanking = UrlHelper.buildAutoUrl(4002);
			getRanking = UrlHelper.putQueryParam(
					getRanking, "pty", Integer.valueOf(outer.pty5));
			getRanking = UrlHelper.putQueryParam(
					getRanking, "pn", Integer.valueOf(1));
			outer.controller.requestPage(
					getRanking,
					4002, null);
		}
	}

	final BookRankView outer;
}
