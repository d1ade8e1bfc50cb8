/*
 * Controller contract adding page-change, data-reset and item hooks plus per-index progress and
 * line-text queries.
 */
package com.jb.book.readerui;

import com.jb.book.control.PageItem;

public interface ReaderController extends PageFlipStateListener {
    void onPageChanged();

    void onDataReset();

    void setItem(PageItem item, int pageStartNumber);

    float getPageProgress(int index);

    String getLineText(int pos, int index);
}
