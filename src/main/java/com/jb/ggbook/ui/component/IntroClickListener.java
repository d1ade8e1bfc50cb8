/*
 * Retry handler for the book introduction page. On click it builds a URL for function 4020 with
 * the page's bookid and page number 1, then asks the page's controller to request it under code
 * 4020.
 */
package com.jb.ggbook.ui.component;

import android.view.View;

import com.jb.ggbook.ui.task.UrlHelper;

class IntroClickListener implements OnRetryClickListener {
    final BookIntroductionPageView view;

    IntroClickListener(BookIntroductionPageView page) {
        view = page;
    }

    @Override
    public void onViewClick(View clickedView) {
        String url = UrlHelper.buildAutoUrl(4020);
        url = UrlHelper.putQueryParam(url, "bookid", Integer.valueOf(view.bookid));
        url = UrlHelper.putQueryParam(url, "pn", Integer.valueOf(1));
        view.controller.requestPage(url, 4020, null);
    }
}
