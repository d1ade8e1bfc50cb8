/*
 * Hides a CategoryListAdapter's footer progress bar; it is posted to the UI thread when a load
 * fails.
 */
package com.jb.ggbook.ui.component;

class HideProgressRunnable implements Runnable {
	private final CategoryListAdapter owner;
	
	HideProgressRunnable(CategoryListAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.loadMoreView.setProgressBarShow(false);
	}
}
