/*
 * Retry handler for the error container of a BookSuperRecomView: it hides the container, shows the
 * progress bar and requests page 4460 again, just as RetryClickListener does for the plain view.
 */
package com.jb.ggbook.ui.component;

import android.view.View;

import com.jb.ggbook.ui.task.UrlHelper;

class SuperRetryClickListener implements OnRetryClickListener {

	final BookSuperRecomView superRecomView;

	SuperRetryClickListener(BookSuperRecomView bsrRecom) {
		this.superRecomView = bsrRecom;
	}

	@Override
	public void onViewClick(View v) {
		superRecomView.setProgressShow();
		superRecomView.containerBox.setVisibility(View.GONE);
		superRecomView.progressbarView.setVisibility(View.VISIBLE);
		
		String url = UrlHelper.buildAutoUrl(4460);
		superRecomView.controller.requestPage(url, 4460, null);
	}

}
