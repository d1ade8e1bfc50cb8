package com.jb.ggbook.ui.component;

class GirlRankAdapterRefresher implements Runnable {

	GirlRankAdapterRefresher(BookRankView arg2) {
		outer = arg2;
	}

	public void run() {
		outer.rankAdapterGirl.showRetry();
	}

	final BookRankView outer;
}
