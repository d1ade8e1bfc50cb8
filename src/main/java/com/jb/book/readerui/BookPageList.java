package com.jb.book.readerui;

import com.jb.book.control.PageItem;

import java.util.List;

/**
 * The scroll view's lines: items are the laid-out PageItems, currentIndex the first line shown
 * and endIndex the last.
 */
public class BookPageList extends SelectionHandler {

    List items;
    int currentIndex;
    int endIndex;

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
