/*
 * Contract for a tab entry: id, string key, settable title and icon, description, view type.
 */
package com.jb.ggbook.ui.component.tabitem;

import android.graphics.drawable.Drawable;

public interface TabItem{
	
	int getId();

	void setIcon(Drawable icon);
	void setTitle(String title);
	
	String getTitle();
	Drawable getIcon();
	
	String getDescription();
	
	String getKey();

	int getViewType();
}
