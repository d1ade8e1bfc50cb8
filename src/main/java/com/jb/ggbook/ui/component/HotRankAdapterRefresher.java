/*
 * Runnable that switches the hot ranking adapter of the shared BookRankView into its retry state.
 */
package com.jb.ggbook.ui.component;

class HotRankAdapterRefresher implements Runnable {

	HotRankAdapterRefresher(BookRankView rankView) {
		outer = rankView;
	}

	public void run() {
		outer.rankAdapterHotst.showRetry();
	}

	final BookRankView outer;
}
