/*
 * Runnable posted by PageUpdateTask after a reload. It scrolls the chapter list to the current
 * chapter, hides the loading bar and clears needReload.
 */
package com.jb.ggbook.ui.component;

class ListSelectTask implements Runnable {
    final PageUpdateTask owner;

    ListSelectTask(PageUpdateTask task) {
        this.owner = task;
    }

    @Override
    public void run() {
        // Chapter id 1 selects row 0. Any other id is used directly as the row, so id 5 selects
        // row 5.
        if (owner.owner.currentChapterId == 1) {
            owner.owner.listView.setSelection(0);
        } else {
            owner.owner.listView.setSelection(owner.owner.currentChapterId);
        }

        owner.owner.listFrame.setProgressBarLoadingVisibility(false);
        owner.owner.needReload = false;
    }
}
