/*
 * Passes list scroll state to the adapter's ImageLoadingAdapterHelper. While scrolling it records
 * the first visible position and the visible count, and when scrolling stops it asks the helper to
 * load the visible rows.
 */
package com.jb.ggbook.ui.component;

import android.widget.AbsListView;

/**
 * 列表滚动监听，用于触发列表项的惰性赋值
 *
 */
class ListScrollListener implements AbsListView.OnScrollListener {

	final BookListAdapter adapter;

	ListScrollListener(BookListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			this.adapter.scrollHelper.loadVisible();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (0 != visibleItemCount) {
			this.adapter.scrollHelper.setPosition(firstVisibleItem);
			this.adapter.scrollHelper.setVisibleCount(visibleItemCount);
		}
		// A negative first position is stored as 0.
		if (firstVisibleItem < 0) {
			this.adapter.scrollHelper.setPosition(0);
		}
	}
}
