/*
 * Caches one category row's views so BookCategoryAdapter.getView can rebind a recycled row without
 * looking them up again.
 */
package com.jb.ggbook.ui.component;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class CategoryViewHolder {
	final BookCategoryAdapter owner;

	RelativeLayout itemLayout;

	/**
	 * 显示类型名字
	 */
	TextView titleView;

	ImageView iconView;

	int position;

	CategoryViewHolder(BookCategoryAdapter owner) {
		super();
		this.owner = owner;
	}

}
