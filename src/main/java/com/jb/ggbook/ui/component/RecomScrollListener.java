/*
 * Keeps the adapter's image loader told of the visible row window while scrolling, and asks it to
 * load the visible covers once scrolling stops.
 */
package com.jb.ggbook.ui.component;

import android.widget.AbsListView;

class RecomScrollListener implements AbsListView.OnScrollListener {

	private final BookRecomAdapter adapter;

	RecomScrollListener(BookRecomAdapter brAdapter) {
		this.adapter = brAdapter;
	}

	@Override
	public void onScroll(AbsListView listview, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// visibleItemCount 可视条目数
		if (visibleItemCount != 0) {
			adapter.imageLoader.setPosition(firstVisibleItem);
			adapter.imageLoader.setVisibleCount(visibleItemCount);
		}
		if (firstVisibleItem < 0) {
			adapter.imageLoader.setPosition(0);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollstate) {
		// State 0 is SCROLL_STATE_IDLE.
		if (scrollstate == 0) {			
			adapter.imageLoader.loadVisible();
		}
	}

}
