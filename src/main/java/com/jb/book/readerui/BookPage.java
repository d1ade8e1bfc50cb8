/*
 * A page canvas of the given width and height; all of its behaviour comes from CanvasHelper.
 */
package com.jb.book.readerui;

public class BookPage extends CanvasHelper {
	public BookPage(int width, int height) {
		super(width, height);
	}
}
