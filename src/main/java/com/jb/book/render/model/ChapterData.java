package com.jb.book.render.model;

import android.graphics.Bitmap;

/**
 * One loaded piece of a book: a chapter, or one part of a long chapter, with its content.
 */
public class ChapterData {
	public int bookId;
	/** Chapter the data belongs to; pages of one chapter share it. */
	public int chapterId;
	/** Index of the chapter in the book's chapter list. */
	public int chapterIndex;
	public int chapterTotal;
	/** Part of the chapter, 0 for the first. */
	public int pageIndex;
	/** Character offset of this part within its chapter. */
	public int offset;
	/** Reading position relative to offset; -1 opens at the start of the part. */
	public int readOffset = -1;
	public int index;
	public int fromType;
	/** 1 text (data is a String), 2 bitmap, 3 empty, 4 graphic (data is a PageSize). */
	public int type = 1;
	public Object data;

	public ChapterData() {
	}

	public boolean hasText() {
		return data instanceof String;
	}

	public boolean hasPageIndex() {
		return readOffset < 0;
	}

	/** Pages made of a picture are located by part rather than by character offset. */
	public boolean isReady() {
		return 1 != type;
	}

	public void release() {
		if (data instanceof Bitmap) {
			((Bitmap) data).recycle();
		}
	}
}
