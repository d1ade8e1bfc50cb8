/*
 * Runnable that switches the girl ranking adapter of the shared BookRankView into its retry state.
 */
package com.jb.ggbook.ui.component;

class GirlRankAdapterRefresher implements Runnable {

	GirlRankAdapterRefresher(BookRankView rankView) {
		outer = rankView;
	}

	public void run() {
		outer.rankAdapterGirl.showRetry();
	}

	final BookRankView outer;
}
