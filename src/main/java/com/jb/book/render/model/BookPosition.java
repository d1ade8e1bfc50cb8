/*
 * Holds a saved reading position: chapter, offset, length, scale, flags and an optional name and
 * label. copy builds a new object with every field copied, and clone returns that copy.
 */
package com.jb.book.render.model;

public class BookPosition {
	public int chapter;
	public int length;
	public String label;
	public String name;
	public int flags;
	public int offset;
	public float scale;
	
	/**
	 * Shorthand for chapter 0 with no name or label, scale 0 and flags -1.
	 */
	public BookPosition(int offset, int width) {
		this(0, null, null, offset, width, 0, -1);
	}
	
	public BookPosition(int chapter, String name, int offset, int width, int style) {
		this(chapter, name, null, offset, width, 0, style);
	}
	
	public BookPosition(int chapter, String name, String label, int offset, int width, float scale, int style) {
		this.chapter = chapter;
		this.name = name;
		this.label = label;
		this.offset = offset;
		this.length = width;
		this.scale = scale;
		this.flags = style;
	}
	
	public BookPosition copy() {
		BookPosition copy = new BookPosition(0, 0);
		copy.chapter = chapter;
		copy.name = name;
		copy.label = label;
		copy.offset = offset;
		copy.length = length;
		copy.scale = scale;
		copy.flags = flags;
		return copy;
	}
	
	@Override
	public Object clone() {
		return copy();
	}
}
