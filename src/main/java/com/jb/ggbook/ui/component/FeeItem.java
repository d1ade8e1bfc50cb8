/*
 * One FeeAdapter row: title, price text, price value, icon, whether it is selectable, and whether
 * it is the auto-buy row.
 */
package com.jb.ggbook.ui.component;

import android.graphics.drawable.Drawable;

class FeeItem {
	
	/** 是否可选中，1 - 可以；0 - 不可以*/
	int rowType;
	/**
	 * 标记，1-自动购买按钮；0-普通图书章节
	 */
	byte flag;
	Drawable icon;
	
	String title;
	String priceText;
	String price;
	
	final FeeAdapter owner;
	
	FeeItem(FeeAdapter owner){
		this.owner = owner;
		flag = 0;
	}
}
