/*
 * Holds one stored book's id, name, path, type and kind, together with a bookmark list that starts
 * empty and grows only through addBookmark.
 */
package com.jb.book.render.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A stored book with its bookmarks, newest first.
 */
public class RenderPage {
	public int bookId;
	public String name;
	public String path;
	public int type;
	public int kind;
	public List bookmarks = new ArrayList();

	public RenderPage(int bookId, String name, String path, int type, int kind) {
		this.bookId = bookId;
		this.name = name;
		this.path = path;
		this.type = type;
		this.kind = kind;
	}

	/**
	 * Appends at the end and does not check for duplicates; ReaderControl.addBookmark calls it
	 * only after the host has stored the bookmark and returned a positive id.
	 */
	public void addBookmark(BookPosition bookmark) {
		bookmarks.add(bookmark);
	}
}
