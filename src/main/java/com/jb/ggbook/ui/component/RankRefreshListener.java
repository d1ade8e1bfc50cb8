/*
 * Retry click handler for the rank view. When pty1 is not -1, it shows the host frame's progress
 * bar and requests page 1 of function 4002, with pty set to pty1, through the view's controller.
 * When pty1 is -1, the click does nothing.
 */
package com.jb.ggbook.ui.component;

import android.view.View;

import com.jb.ggbook.ui.task.UrlHelper;

class RankRefreshListener implements OnRetryClickListener {
    final BookRankView view;

    RankRefreshListener(BookRankView page) {
        this.view = page;
    }

    @Override
    public void onViewClick(View clickedView) {
        if (view.pty1 != -1) {
            view.listViewFrameHost.setProgressBarVisibility(true);
            String url = UrlHelper.buildAutoUrl(4002);
            url = UrlHelper.putQueryParam(url, "pty", Integer.valueOf(view.pty1));
            url = UrlHelper.putQueryParam(url, "pn", Integer.valueOf(1));
            view.controller.requestPage(url, 4002, null);
        }
    }
}
