/*
 * Tracks the first visible row and scroll state for a ChapterListAdapter. It updates the adapter's
 * position, visible count and progress tip, and schedules hideNavTask or calls
 * requestMissingPages. onScrollStateChanged stores the scroll state in owner.lastPosition, a field
 * separate from this listener's own lastPosition. onScroll reads that stored state to decide
 * whether to fetch pages.
 */
package com.jb.ggbook.ui.component;

import android.view.View;
import android.widget.AbsListView;

/**
 * Watches the chapter list scroll, keeping owner's row and visible count current and choosing
 * between the progress tip and hideNavTask.
 */
class ScrollStateListener implements AbsListView.OnScrollListener {
    /**
     * Row index at the previous onScroll call, used to measure jump size.
     */
    private int lastPosition;
    ChapterListAdapter owner;
    private boolean fastScrolling;
    /**
     * True from any scroll-state change until the state becomes idle.
     */
    boolean scrolling;
    ScrollStateListener(ChapterListAdapter owner) {
        this.owner = owner;
        lastPosition = 0;
        fastScrolling = false;
    }
    
    @Override
    public void onScroll(AbsListView view, int first, int visibleItems,
            int totalCount) {
        // Calls that report an unchanged first row are skipped, so the timers below are not
        // restarted needlessly.
        if(first == owner.currentPosition) {
            return;
        }
        // A jump of 8 or more rows counts as fast. For example, moving from row 3 to row 15 (12
        // rows) is fast, while 3 to 9 is not.
        if(Math.abs(first - this.lastPosition) >= 8){
            fastScrolling = true;
        }else{
            fastScrolling = false;
        }
        this.lastPosition = first;
        owner.currentPosition = first;
        owner.visibleCount = visibleItems;
        // Rounds down to a multiple of 10 and shows the id of the row just before it. For example,
        // first 37 gives 30, so row 29's id is shown; any first below 10 uses row 0.
        int first10 = (first / 10 ) * 10;
        ItemData item = null;
        if(first10 > 0) {
            item = (ItemData) owner.getItem(first10 - 1);
        }
        else {
            item = (ItemData) owner.getItem(0);
        }
        if(null != item) {
            int a = (item.id);
            owner.progressTip.setText(a + "");
        }
        if (scrolling) {
            if (fastScrolling) {
                owner.progressTip.setVisibility(View.VISIBLE);
            }else{
                // removeCallbacks before postDelayed leaves only one pending hideNavTask and
                // restarts its delay each time.
                owner.listFrame.removeCallbacks(owner.hideNavTask);
                owner.listFrame.postDelayed(owner.hideNavTask, 10);
            }
        } else {
            scrolling = false;
            owner.listFrame.removeCallbacks(owner.hideNavTask);
            owner.listFrame.postDelayed(owner.hideNavTask, 1100);
            // owner.lastPosition holds the last scroll state from onScrollStateChanged, not a row,
            // so pages are requested only once scrolling has settled.
            if(owner.lastPosition == SCROLL_STATE_IDLE) {
                owner.requestMissingPages();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        scrolling = true;
        owner.lastPosition = scrollState;
        // When idle, the navigation hides after 1100 ms and missing pages are requested at once.
        if (scrollState == SCROLL_STATE_IDLE) {
            scrolling = false;
            owner.listFrame.removeCallbacks(owner.hideNavTask);
            owner.listFrame.postDelayed(owner.hideNavTask, 1100);
            owner.requestMissingPages();
        } else {
            if (fastScrolling) {
                owner.progressTip.setVisibility(View.VISIBLE);
            }else{
                owner.listFrame.removeCallbacks(owner.hideNavTask);
                owner.listFrame.postDelayed(owner.hideNavTask, 10);
            }
        }
    }
}
