/*
 * Runnable that puts the view's newest rank adapter into its retry state by calling showRetry.
 */
package com.jb.ggbook.ui.component;

class NewestRankRefreshTask implements Runnable {
    final BookRankView view;

    NewestRankRefreshTask(BookRankView rankView) {
        this.view = rankView;
    }

    @Override
    public void run() {
        view.rankAdapterNewst.showRetry();
    }
}
