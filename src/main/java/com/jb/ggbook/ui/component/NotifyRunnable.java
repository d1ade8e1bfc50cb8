/*
 * Runnable posted by BookRecomAdapter.refreshDelayed that starts cover loading around the current
 * position and then redraws the list.
 */
package com.jb.ggbook.ui.component;

class NotifyRunnable implements Runnable {

	final BookRecomAdapter adapter;

	NotifyRunnable(BookRecomAdapter breco) {
		super();
		this.adapter = breco;
	}

	@Override
	public void run() {
		adapter.imageLoader.loadAround();
		adapter.notifyDataSetChanged();
	}

}
