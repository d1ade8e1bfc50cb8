package com.jb.book.render.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A stored book with its notes (highlights and remarks), which PageItem draws as links.
 */
public class RenderStyle {
	public int bookId;
	public String name;
	public String path;
	public int type;
	public List links = new ArrayList();

	public RenderStyle(int bookId, String name, String path, int type) {
		this.bookId = bookId;
		this.name = name;
		this.path = path;
		this.type = type;
	}

	public void addChapter(ChapterInfo note) {
		links.add(note);
	}
}
