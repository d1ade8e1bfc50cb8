/*
 * Keeps the rank adapter's page loader told of the first visible row and the visible count, and
 * loads visible items once scrolling stops.
 */
package com.jb.ggbook.ui.component;

import android.widget.AbsListView;

class ScrollStateListener2 implements android.widget.AbsListView.OnScrollListener{
	
	final RankListAdapter owner;
	
	
	ScrollStateListener2(RankListAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Callbacks with zero visible items are skipped so they cannot overwrite the stored
		// position and count.
		if (visibleItemCount != 0) {
			owner.pageLoader.setPosition(firstVisibleItem);
			owner.pageLoader.setVisibleCount(visibleItemCount);
		}
		if (firstVisibleItem < 0) {
			owner.pageLoader.setPosition(0);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Visible items load only after scrolling stops, not on every scroll frame.
		if(scrollState == SCROLL_STATE_IDLE) {
			owner.pageLoader.loadVisible();
		}
	}
	
}
