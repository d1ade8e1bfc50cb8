/*
 * Scrolls the adapter's list view to currentChapterId, which is read when run executes, not when
 * this object is created.
 */
package com.jb.ggbook.ui.component;

class SelectionRunnable implements Runnable {
    final ChapterListAdapter outer;

    SelectionRunnable(ChapterListAdapter chapterListAdapter) {
        outer = chapterListAdapter;
    }

    @Override
    public void run() {
        outer.listView.setSelection(outer.currentChapterId);
    }
}
