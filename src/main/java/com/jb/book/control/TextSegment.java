/*
 * Holds one measured piece of a line and its horizontal position.
 */
package com.jb.book.control;

public class TextSegment {
	public String text = null;
	public float x = 0;
	public float width = 0;

	public TextSegment(String text, float width) {
		this.text = text;
		this.width = width;
	}
}
