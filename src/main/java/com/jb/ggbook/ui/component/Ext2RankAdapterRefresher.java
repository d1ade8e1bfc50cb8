/*
 * Runnable that switches the Ext2 ranking adapter of the shared BookRankView into its retry state.
 */
package com.jb.ggbook.ui.component;

class Ext2RankAdapterRefresher implements Runnable {

	Ext2RankAdapterRefresher(BookRankView rankView) {
		outer = rankView;
	}

	public void run() {
		outer.rankAdapterExt2.showRetry();
	}

	final BookRankView outer;
}
