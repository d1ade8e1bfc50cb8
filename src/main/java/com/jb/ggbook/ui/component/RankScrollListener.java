/*
 * Keeps RankListAdapter2's image loader informed of the list's first visible position and visible
 * count while it scrolls. It asks the loader to load the visible covers once scrolling goes idle.
 */
package com.jb.ggbook.ui.component;

import android.widget.AbsListView;

class RankScrollListener implements AbsListView.OnScrollListener {
    final RankListAdapter2 outer;

    RankScrollListener(RankListAdapter2 adapter) {
        this.outer = adapter;
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Callbacks with zero visible items leave the loader's position and count unchanged.
        if (visibleItemCount != 0) {
            outer.loader.setPosition(firstVisibleItem);
            outer.loader.setVisibleCount(visibleItemCount);
        }

        // A negative first position is clamped to 0.
        if (firstVisibleItem < 0) {
            outer.loader.setPosition(0);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            outer.loader.loadVisible();
        }
    }
}
