/*
 * Pairs a TextLine, which may be null, with a float offset, both package-visible.
 */
package com.jb.book.readerui;

import com.jb.book.control.TextLine;

public class PagePosition {
    TextLine page = null;
    float offset;

    public PagePosition(TextLine page, float offset) {
        this.page = page;
        this.offset = offset;
    }

}
