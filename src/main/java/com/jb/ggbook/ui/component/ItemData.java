/*
 * Plain holder for a selectable list entry's id, text, count and selection flag.
 */
package com.jb.ggbook.ui.component;

public class ItemData{
	
	/**
	 * 是否选中
	 */
	boolean selected = false;
	
	/**
	 * ID
	 */
	int id;
	
	String text;
	
	int count;
}
