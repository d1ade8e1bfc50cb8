/*
 * Pairs a label's position with its text; startOffset and endOffset start at 0.
 */
package com.jb.book.readerui;

public class LabelItem {
    public int startOffset;
    public int endOffset;
    public int position;
    public String text;

    public LabelItem(int position, String text) {
        super();
        this.position = position;
        this.text = text;
    }
}
