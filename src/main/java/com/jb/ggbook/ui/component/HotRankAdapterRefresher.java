package com.jb.ggbook.ui.component;

class HotRankAdapterRefresher implements Runnable {

	HotRankAdapterRefresher(BookRankView arg2) {
		outer = arg2;
	}

	public void run() {
		outer.rankAdapterHotst.showRetry();
	}

	final BookRankView outer;
}
