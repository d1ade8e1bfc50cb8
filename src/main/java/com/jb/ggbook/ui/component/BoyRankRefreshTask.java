/*
 * Runnable that puts the view's boy rank adapter into its retry state by calling showRetry.
 */
package com.jb.ggbook.ui.component;

class BoyRankRefreshTask implements Runnable {
    final BookRankView view;

    BoyRankRefreshTask(BookRankView rankView) {
        this.view = rankView;
    }

    @Override
    public void run() {
        view.rankAdapterBoy.showRetry();
    }
}
