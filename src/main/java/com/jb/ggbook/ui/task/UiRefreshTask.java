/*
 * Runnable posted to the UI thread that redraws a layer's pages.
 */
package com.jb.ggbook.ui.task;

class UiRefreshTask implements Runnable {

	final PopupLayer layer;

	UiRefreshTask(PopupLayer popuplayer) {
		layer = popuplayer;
	}

	@Override
	public void run() {
		layer.showPages();
	}
}
