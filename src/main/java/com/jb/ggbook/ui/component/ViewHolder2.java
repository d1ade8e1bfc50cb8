/*
 * Caches one category row's views. The adapter's getView fills it and stores it as the row's tag,
 * so a reused row skips the view lookups.
 */
package com.jb.ggbook.ui.component;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ViewHolder2 {
	ImageView cover;// 封面
	TextView nameView;// 类别名称
	TextView authorView;// 作者
	TextView categoryView;// 书籍类别
	ImageView defaultCover;
	int position;
	RelativeLayout container;
	private final CategoryListAdapter owner;

	ViewHolder2(CategoryListAdapter owner) {
		this.owner = owner;
	}

}
