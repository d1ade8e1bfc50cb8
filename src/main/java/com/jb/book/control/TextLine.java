package com.jb.book.control;

public class TextLine {
	public int startCol;
	public String text;	
	private int offset;
	public int endCol;
	public int index;
	/**
	 * Arguments map as i to index, a to startCol and b to endCol. The -1 defaults are always
	 * overwritten.
	 */
	public TextLine(int i, int offset, int a, String text, int b)
    {
		index = -1;
		this.offset = -1;
		startCol = -1;
		endCol = -1;
		index = i;
        setOffset(offset);
        this.text = text;
        startCol = a;
        endCol = b;
    }

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}
}
