/*
 * Row model for BookListAdapter that also serves as a TabItem. itemType starts at -1, and the
 * adapter sets 0 for books and 1 or 2 for section rows. The TabItem title is kept apart from the
 * book name: setTitle writes summary, getTitle falls back to the book's extra text, and
 * getDescription returns the book name.
 */
package com.jb.ggbook.ui.component;

import android.graphics.drawable.Drawable;

import com.jb.ggbook.api.response.model.BookDetail;
import com.jb.ggbook.ui.component.tabitem.TabItem;

class SearchItem implements TabItem {

	Drawable cover;
	String summary;
	String title;
	String category;
	String author;
	BookDetail bookInfo;
	String headerText;
	final BookListAdapter adapter;
	int itemType = -1;

	SearchItem(BookListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public int getId() {
		// Section rows have no bookInfo and report id 0, so their key is "0".
		return (null != bookInfo) ? bookInfo.getBookId() : 0;
	}

	@Override
	public void setIcon(Drawable icon) {
		this.cover = icon;
	}

	@Override
	public void setTitle(String title) {
		this.summary = title;
	}

	@Override
	public String getTitle() {
		return (null != summary) ? summary : (null == bookInfo || null == bookInfo.getExtra()) ? null : bookInfo.getExtra().getExtra();
	}

	@Override
	public Drawable getIcon() {
		return cover;
	}

	@Override
	public String getDescription() {
		return title;
	}

	@Override
	public String getKey() {
		return getId() + "";
	}

	@Override
	public int getViewType() {
		return 3;
	}
}
