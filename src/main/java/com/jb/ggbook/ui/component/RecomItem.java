/*
 * One row of the recommendation list, either a group title or a book, exposed to the image loader
 * through TabItem: getIcon and setIcon hold the cover, and getKey gives the book id as text.
 */
package com.jb.ggbook.ui.component;

import android.graphics.drawable.Drawable;

import com.jb.ggbook.api.response.model.ChapterInfo;
import com.jb.ggbook.ui.component.tabitem.TabItem;

class RecomItem implements TabItem {
	
	int bookId;
	Drawable cover;	
	boolean fetched;
	int flag;
	String name;
	String author;
	String status;
	String brief;
	String title;
	/**
	 * Holds TYPE_TITLE or TYPE_BOOK from BookRecomAdapter.
	 */
	int itemType;
	String groupKey;
	ChapterInfo bookInfo;
	final BookRecomAdapter adapter;
	
	RecomItem(BookRecomAdapter recomAdapter) {
		this.adapter = recomAdapter;
		fetched = false;
	}

	@Override
	public int getId() {
		return bookId;
	}

	@Override
	public void setIcon(Drawable drawable) {
		cover = drawable;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}
	
	@Override
	public String getTitle() {
		// An unset or empty title falls back to the title in the book's extra info, when that info
		// is present.
		if ((null == title || title.equals("")) && null != bookInfo && null != bookInfo.getExtra()) {
			return bookInfo.getExtra().getTitle();
		}
		return title;
	}

	@Override
	public Drawable getIcon() {
		return cover;
	}

	@Override
	public String getDescription() {
		return name;
	}

	@Override
	public String getKey() {
		// Example: bookId 42 gives "42", while title rows never set bookId and so all share the
		// key "0".
		return (new StringBuilder()).append(bookId).append("").toString();
	}

	@Override
	public int getViewType() {
		return 3;
	}

}
