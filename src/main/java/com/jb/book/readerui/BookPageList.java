package com.jb.book.readerui;

import com.jb.book.control.PageItem;

/**
 * The scroll view's lines: pageLines are the laid-out PageItems, firstLineIndex the first line
 * shown and lastLineIndex the last.
 */
public class BookPageList extends SelectionHandler {

    /**
     * Recycles every page item before clearing the list, then resets firstLineIndex to 0.
     */
    void getShareTitle() {
        for (int i = 0; i < pageLines.size(); i++) {
            ((PageItem) pageLines.get(i)).recycle();
        }
        pageLines.clear();

        firstLineIndex = 0;
    }
}
