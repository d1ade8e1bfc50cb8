/*
 * Tab item model for one ranking entry, holding book text fields, an icon and a BookDetail. Its
 * view type is fixed at 3. Id and key both come from number, with the key as its decimal string.
 */
package com.jb.ggbook.ui.component;

import android.graphics.drawable.Drawable;

import com.jb.ggbook.api.response.model.BookDetail;
import com.jb.ggbook.ui.component.tabitem.TabItem;

class ListItem implements TabItem{ 
	int number;
	String title;
	String summary;
	String subtitle;
	String author;
	String tag;
	//折扣/价格
	String price;
	int readCount;
	Drawable drawable ;
	//给每个item指定对应的标签
	String label;
	
	final RankListAdapter owner;
		
	//该item的标记是否被选中
	boolean selected;
	
	//书籍详情
	BookDetail bookInfo;

	public ListItem(RankListAdapter owner) {
		this.owner = owner;
		label = null;
	}

	@Override
	public int getViewType() {
		return 3;
	}

	@Override
	public int getId() {
		return number;
	}

	/**
	 * Prefers the label set through setTitle, then the name in the book detail's extra data, else
	 * null. getDescription returns title, not label.
	 */
	@Override
	public String getTitle() {
		if (null != label) {
			return label;
		}
		if(null != bookInfo && null != bookInfo.getExtra())
		{
			return bookInfo.getExtra().getName();
		}
		return null;
	}

	@Override
	public String getDescription() {
		return title;
	}

	@Override
	public Drawable getIcon() {
		return drawable;
	}

	@Override
	public void setIcon(Drawable drawable) {
		this.drawable = drawable;

	}

	@Override
	public void setTitle(String title) {
		this.label = title;

	}

	@Override
	public String getKey() {
		return number+"";
	}
}
