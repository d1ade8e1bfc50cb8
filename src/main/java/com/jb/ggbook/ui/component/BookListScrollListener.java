/*
 * Scroll listener that makes the recommendation list of a BookRecomView redraw its rows on each
 * scroll state change, and ignores the scroll position itself.
 */
package com.jb.ggbook.ui.component;

import android.widget.AbsListView;

class BookListScrollListener implements AbsListView.OnScrollListener {

	private final BookRecomView recomView;

	BookListScrollListener(BookRecomView bookrecomview) {
		recomView = bookrecomview;
	}

	/**
	 * Empty on purpose, since only changes of scroll state trigger a redraw.
	 */
	@Override
	public void onScroll(AbsListView listview, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		recomView.listviewRec.invalidateViews();
	}

}
