/*
 * Holds one link span inside a line: a sort index, an offset, a start column, its text and endCol,
 * which PageItem uses as the id for lookup, removal and pickLink.
 */
package com.jb.book.control;

public class TextLine {
	public int startCol;
	public String text;	
	private int offset;
	public int endCol;
	public int index;
	/**
	 * The -1 defaults are always overwritten.
	 */
	public TextLine(int index, int offset, int startCol, String text, int endCol)
    {
		this.index = -1;
		this.offset = -1;
		this.startCol = -1;
		this.endCol = -1;
		this.index = index;
        setOffset(offset);
        this.text = text;
        this.startCol = startCol;
        this.endCol = endCol;
    }

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}
}
