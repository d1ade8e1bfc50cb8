/*
 * Tells the adapter's cover helper the first visible row and how many rows are visible while the
 * list scrolls. When scrolling stops, it asks the helper to load the visible covers.
 */
package com.jb.ggbook.ui.component;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

class CategoryScrollListener implements OnScrollListener {
	private final CategoryListAdapter owner;

	CategoryScrollListener(CategoryListAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// A callback with no visible items leaves the last known position and count unchanged.
		if (0 != visibleItemCount) {
			owner.scrollHelper.setPosition(firstVisibleItem);
			owner.scrollHelper.setVisibleCount(visibleItemCount);
		}
		if (firstVisibleItem < 0) {
			owner.scrollHelper.setPosition(0);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// 停止滚动时加载可见项的封面
			owner.scrollHelper.loadVisible();
		}
	}
}
