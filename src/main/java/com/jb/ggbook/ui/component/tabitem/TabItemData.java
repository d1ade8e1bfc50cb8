/*
 * A mutable tab item that keeps each attribute in a private field behind plain setters and
 * getters. Several methods share a field: setIcon and setIconImage both write icon, setTitle and
 * setTitleText both write title, getViewType and getType both read viewType, and getKey and
 * getKeyText both read key. Nothing is checked or derived, so each getter returns what was last
 * set, or the Java default (0, null or false).
 */
package com.jb.ggbook.ui.component.tabitem;

import android.graphics.drawable.Drawable;

public class TabItemData implements TabItem{
	private int viewType;// 显示类型
	private String description;// 描述
	private String subtitle;// 附标题
	private Drawable icon;
	private int id;
	private int index;
	private String key;
	private int width;
	private int height;
	private int padding;
	private boolean selected;
	private String title;
	private String tag;
	private int count;
	/**
	 * Starts false, so an item reads as disabled until setEnabled(true) is called.
	 */
	private boolean enabled;

	@Override
	public int getId() {
		return id;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	@Override
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public String getTitle() {
		return title;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIconImage(Drawable icon2) {
		this.icon = icon2;
	}

	public void setTitleText(String title2) {
		this.title = title2;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public Drawable getIcon() {
		return icon;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	@Override
	public String getDescription() {
		return description;
	}

	public void setWidth(int width) {
		this.width = width;
		
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	/**
	 * Returns only what setKey stored; unlike DefaultTabItem, the key is not built from the id.
	 */
	@Override
	public String getKey() {
		return key;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public int getViewType() {
		return viewType;
	}

	public void setPadding(int padding) {
		this.padding = padding;
		
	}

	public void setTag(String tag) {
		this.tag = tag;
		
	}

	public int getType() {
		return viewType;
	}
	
	public void setCount(int count){
		this.count = count;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public int getIndex() {
		return index;
	}

	public String getKeyText() {
		return key;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getPadding() {
		return padding;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public Drawable getIconImage() {
		return icon;
	}

	public String getTag() {
		return tag;
	}

	public int getCount() {
		return count;
	}

}
