/*
 * Retry handler for the error container of a BookRecomView: it hides the container, shows the
 * progress bar and requests page 4460 again through the view's controller.
 */
package com.jb.ggbook.ui.component;

import android.view.View;

import com.jb.ggbook.ui.task.UrlHelper;

class RetryClickListener implements OnRetryClickListener {

	final BookRecomView recomView;

	RetryClickListener(BookRecomView recomView) {
		this.recomView = recomView;
	}

	@Override
	public void onViewClick(View v) {
		recomView.setProgressShow();
		recomView.containerBox.setVisibility(View.GONE);
		recomView.progressbarView.setVisibility(View.VISIBLE);
		
		String url = UrlHelper.buildAutoUrl(4460);
		recomView.controller.requestPage(url, 4460, null);
	}

}
