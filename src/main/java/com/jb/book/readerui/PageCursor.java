package com.jb.book.readerui;

/**
 * Holds a selection's start and end line and column. Setters clamp negatives to 0, e.g. -5 becomes 0.
 * selectedIndex is never clamped and starts at -1.
 */
public class PageCursor {
    private int showStartLine;
    private int startColumn;
    private int endLine;

    private int endColumn;
    private int selectedIndex = -1;

    public int getShowStartLine() {
        return showStartLine;
    }

    public void setShowStartLine(int value) {
        this.showStartLine = value < 0 ? 0 : value;
    }

    public int getStartColumn() {
        return startColumn;
    }

    public void setStartColumn(int value) {
        this.startColumn = value < 0 ? 0 : value;
    }

    public int getEndLine() {
        return endLine;
    }

    public void setEndLine(int value) {
        this.endLine = value < 0 ? 0 : value;
    }


    public int getEndColumn() {
        return endColumn;
    }

    public void setEndColumn(int value) {
        this.endColumn = value < 0 ? 0 : value;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

}
