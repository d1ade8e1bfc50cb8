/*
 * Holds one category row's data for BookCategoryAdapter and exposes it through TabItem. setTitle
 * writes the author field, which getTitle returns, falling back to the category's extra text and
 * then to null. The adapter fills the title field directly. getKey is the id as a string, so id 12
 * gives "12".
 */
package com.jb.ggbook.ui.component;

import android.graphics.drawable.Drawable;

import com.jb.ggbook.api.response.model.BookCategory;
import com.jb.ggbook.ui.component.tabitem.TabItem;

public class CategoryItem implements TabItem {
	final BookCategoryAdapter owner;

	Drawable icon;

	int id;

	String title;

	String author;

	/**
	 * 第一行
	 */
	String line1;

	/**
	 * 第二行
	 */
	String line2;

	BookCategory category;

	public CategoryItem(BookCategoryAdapter owner) {
		super();
		this.owner = owner;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	@Override
	public void setTitle(String title) {
		this.author = title;
	}

	@Override
	public String getTitle() {
		return null != this.author ? this.author : (null != category && null != category
				.getExtra()) ? category.getExtra().getExtra() : null;
	}

	@Override
	public Drawable getIcon() {
		return this.icon;
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public String getKey() {
		return id + "";
	}

	@Override
	public int getViewType() {
		return 3;
	}
}
