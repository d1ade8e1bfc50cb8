/*
 * Bundles a page item with the book page view holding it and a position.
 */
package com.jb.book.control;

import com.jb.book.readerui.BookPage;

public class Placement {
	PageItem line;
	BookPage view;
	int position;

	public Placement(PageItem line, BookPage view, int position) {
		this.line = line;
		this.view = view;
		this.position = position;
	}
}
