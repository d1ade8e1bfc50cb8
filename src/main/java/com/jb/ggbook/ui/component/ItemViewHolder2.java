/*
 * Holds the views of one search-result row, so BookListAdapter.getView can reuse a recycled view
 * through its tag without looking the views up again; position is set only for book rows.
 */
package com.jb.ggbook.ui.component;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 内容项布局的持有者
 *
 */
class ItemViewHolder2 {

    final BookListAdapter adapter;

    ItemViewHolder2(BookListAdapter adapter) {
        this.adapter = adapter;
    }

	public TextView idText;
	public TextView statusText;
	int position;
	RelativeLayout dataLayout;
	/**封面*/
	ImageView defaultCover;
	/**加载出来的封面*/
	ImageView coverImage;
	TextView nameText;
	TextView authorText;
	TextView briefText;
	FrameLayout coverFrame;
	

}
