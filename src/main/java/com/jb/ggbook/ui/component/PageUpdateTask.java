/*
 * Applies one chapter-range load result to a ChapterListAdapter. Action code 44 marks the range as
 * failed. Any other code removes the network-failure view, syncs the count and the header text,
 * and fills titles and types for the range. When the adapter needs a reload, it posts a
 * ListSelectTask and asks DownloadManager for chapters near the current one, with the adapter as
 * the callback. Otherwise it hides the loading bar itself.
 */
package com.jb.ggbook.ui.component;

import android.view.View;

import com.jb.ggbook.cache.download.DownloadManager;

import java.util.List;

class PageUpdateTask implements Runnable {
    final ChapterListAdapter owner;
    /**
     * Result code; the value 44 selects the failure branch in run.
     */
    final int actionCode;
    /**
     * First and last chapter indices this result covers, passed to markFailed or to fillTitles and
     * fillTypes.
     */
    final int startIndex;
    final int endIndex;
    final int totalCount;
    /**
     * Optional text shown in parentheses in updateTimeView; when it is null, that view keeps its
     * current text.
     */
    final String countText;
    /**
     * firstList feeds fillTitles and secondList feeds fillTypes for the same range.
     */
    final List firstList;
    final List secondList;

    PageUpdateTask(ChapterListAdapter adapter, int actionCode,
                   int startIndex, int endIndex, int totalCount,
                   String countText, List list1, List list2) {
        this.owner = adapter;
        this.actionCode = actionCode;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.totalCount = totalCount;
        this.countText = countText;
        this.firstList = list1;
        this.secondList = list2;
    }

    @Override
    public void run() {
        // In the failure branch only the range is marked failed and the loading bar is hidden;
        // nothing else is updated.
        if (this.actionCode == 44) {
            owner.markFailed(this.startIndex, this.endIndex);
            owner.listFrame.setProgressBarLoadingVisibility(false);
        } else {
            // indexOfChild returns -1 when the view is not a child, so removeView runs only if the
            // failure view is actually present.
            if (-1 != owner.listFrame.indexOfChild(owner.netFailView)) {
                owner.listFrame.removeView(owner.netFailView);
            }

            // The adapter is resized only when the reported total differs from its current count.
            if (owner.getCount() != this.totalCount) {
                owner.refreshCount(this.totalCount);
            }

            // The header reads headText + total + tailText; a total of 120 gives headText + "120"
            // + tailText. pendingIndex is set only when both header views exist.
            if (null != owner.headerView && null != owner.updateChapterView) {
                owner.headerView.setVisibility(View.VISIBLE);
                owner.updateChapterView.setText(owner.headText + totalCount + owner.tailText);
                if (null != countText && null != owner.updateTimeView) {
                    owner.updateTimeView.setText("(" + this.countText + ")");
                }

                owner.pendingIndex = totalCount;
            }

            owner.fillTitles(this.startIndex, this.endIndex, this.firstList);
            owner.fillTypes(this.startIndex, this.endIndex, this.secondList);
            if (owner.needReload) {
                // ListSelectTask runs 200 ms later and hides the loading bar then. needReload is
                // still true at the final check in this run, so the bar stays up until that task
                // runs.
                owner.listFrame.postDelayed(new ListSelectTask(this), 200L);
                // Request the chapters around the current one, depending on its place in a block of 30
                int i = owner.currentChapterId % 30;
                int j = (owner.currentChapterId + owner.visibleCount) % 30;
                // The backward request happens only when i is 1..19 and j <= 10. Chapter 5 with
                // visibleCount 3 gives i=5 and j=8, so 0..4 is requested. Chapter 45 with
                // visibleCount 8 gives i=15 and j=23, so nothing is requested.
                if (i < 20 && i != 0) {
                    if (j <= 10) {
                        // The start is clamped to 0 when fewer than 12 chapters precede the
                        // current one. Chapter 33 instead requests 21..32.
                        if (owner.currentChapterId - 12 < 0) {
                            DownloadManager.getInstance().requestRange(-1, owner.bookId + "", 0, owner.currentChapterId - 1, owner);
                        } else {
                            DownloadManager.getInstance().requestRange(-1, owner.bookId + "", owner.currentChapterId - 12, owner.currentChapterId - 1, owner);
                        }
                    }
                } else if (owner.currentChapterId + 12 > owner.getCount()) {
                    DownloadManager.getInstance().requestRange(-1, owner.bookId + "", owner.currentChapterId, owner.getCount(), owner);
                } else {
                    DownloadManager.getInstance().requestRange(-1, owner.bookId + "", owner.currentChapterId, owner.currentChapterId + 12, owner);
                }
            }

            if (!owner.needReload) {
                owner.listFrame.setProgressBarLoadingVisibility(false);
            }
        }
    }
}
