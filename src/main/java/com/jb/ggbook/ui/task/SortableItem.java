/*
 * A positioned entry with a title, a selected flag and the priority that ItemComparator sorts by.
 */
package com.jb.ggbook.ui.task;

class SortableItem
{
	int position;
	int priority;
	String title;
	boolean selected;
	
	SortableItem()
	{
		this.selected = false;
	}
	
	void clearTitle()
	{
		this.title = null;
	}
}
