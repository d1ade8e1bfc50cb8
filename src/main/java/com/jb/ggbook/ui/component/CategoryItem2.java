/*
 * Holds one row of the category list. CategoryListAdapter.bindData fills the fields from a
 * BookDetail, and the TabItem getters expose them, with the book name returned as the description
 * and the id as the key.
 */
package com.jb.ggbook.ui.component;

import android.graphics.drawable.Drawable;

import com.jb.ggbook.api.response.model.BookDetail;
import com.jb.ggbook.ui.component.tabitem.TabItem;

/*
 * 封装分类列表中一行显示的内容
 */
public class CategoryItem2 implements TabItem {

	BookDetail bookInfo;
	int id;// 主键
	String subtitle; // 副标题提示
	String title; // 类别名称
	String author; // 书籍作者
	String category;// 分类
	Drawable cover;// 类别封面
		final CategoryListAdapter owner;

	public CategoryItem2(CategoryListAdapter owner) {
		this.owner = owner;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public void setIcon(Drawable drawable) {
		this.cover = drawable;
	}

	@Override
	public void setTitle(String str) {
		this.subtitle = str;
	}

	/**
	 * Returns the text set through setTitle if there is one, otherwise the title in the book's
	 * extra data, or null when either the book or its extra data is missing.
	 */
	@Override
	public String getTitle() {
		if (null != subtitle) {
			return subtitle;
		} else {
			return null != bookInfo && null != bookInfo.getExtra() ? bookInfo.getExtra().getTitle() : null;
		}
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
		return id+"";
	}

	@Override
	public int getViewType() {
		return 3;
	}

}
