package com.jb.book.readerui;

/**
 * Holds the visible line range and page size. Setters clamp negatives to 0, e.g. -5 becomes 0.
 * selectedIndex is never clamped and starts at -1.
 */
public class PageCursor {
    private int showStartLine;
    private int showEndLine;
    private int pageHeight;

    private int pageWidth;
    private int selectedIndex = -1;

    public int getShowStartLine() {
        return showStartLine;
    }

    public void setShowStartLine(int value) {
        this.showStartLine = value < 0 ? 0 : value;
    }

    public int getShowEndLine() {
        return showEndLine;
    }

    public void setShowEndLine(int value) {
        this.showEndLine = value < 0 ? 0 : value;
    }

    public int getPageHeight() {
        return pageHeight;
    }

    public void setPageHeight(int value) {
        this.pageHeight = value < 0 ? 0 : value;
    }


    public int getPageWidth() {
        return pageWidth;
    }

    public void setPageWidth(int value) {
        this.pageWidth = value < 0 ? 0 : value;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

}
