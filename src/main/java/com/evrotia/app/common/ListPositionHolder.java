/*
 * Exposes the current channel index, saved first index, scroll offset and item titles.
 */
package com.evrotia.app.common;

/**
 * 返回当前栏目的第一个position
 * 
 */
public interface ListPositionHolder
{
	void setCurrentIndex(int index);

	int getFirstIndex();

	int getScrollOffset();

	String[] getItemTitles();
}
