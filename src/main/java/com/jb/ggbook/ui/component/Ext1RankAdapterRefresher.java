/*
 * Runnable that switches the Ext1 ranking adapter of the shared BookRankView into its retry state.
 */
package com.jb.ggbook.ui.component;

class Ext1RankAdapterRefresher implements Runnable {

	Ext1RankAdapterRefresher(BookRankView rankView) {
		outer = rankView;
	}

	public void run() {
		outer.rankAdapterExt1.showRetry();
	}

	final BookRankView outer;
}
