/*
 * Lists the questions and notices a renderer handles about pages: chapter changes, whether a page
 * has neighbours, page updates, adjacency of two pages and a page's text.
 */
package com.jb.book.render;

import com.jb.book.render.model.ChapterData;

public interface RenderListener {

	void onChanged(int chapterIndex);

	boolean canPrev(ChapterData page);

	boolean canNext(ChapterData page);
	
	void onUpdate(ChapterData page, boolean hasSamePage, boolean hasMorePages);
	
	/** 判断两个页面是否属于同一本书的相邻页 */
	boolean isSamePage(ChapterData page1, ChapterData page2);
	
	String getText(int chapterIndex, int pageCount);

}
