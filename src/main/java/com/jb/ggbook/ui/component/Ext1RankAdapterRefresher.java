package com.jb.ggbook.ui.component;

class Ext1RankAdapterRefresher implements Runnable {

	Ext1RankAdapterRefresher(BookRankView arg2) {
		outer = arg2;
	}

	public void run() {
		outer.rankAdapterExt1.showRetry();
	}

	final BookRankView outer;
}
