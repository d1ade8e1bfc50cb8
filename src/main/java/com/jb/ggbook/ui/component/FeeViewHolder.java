/*
 * Caches a fee row's icon and three text views so FeeAdapter.getView can skip repeated
 * findViewById lookups.
 */
package com.jb.ggbook.ui.component;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 
 * 计费界面视图单元
 *
 */
class FeeViewHolder {
	ImageView checkBox;
	/** 费用描述*/
	TextView msg;
	/** 费用*/
	TextView money;
	/** 标签*/
	TextView label;
}
