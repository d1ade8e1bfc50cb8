/*
 * Orders SortableItem objects by ascending priority so they can be used with raw-typed sorting.
 */
package com.jb.ggbook.ui.task;

import java.util.Comparator;

class ItemComparator implements Comparator
{
	final OnlineChapterPage host;
	
	ItemComparator(OnlineChapterPage host)
	{
		this.host = host;
	}
	
	public int compareItems(SortableItem info1, SortableItem info2)
	{
		int priority1 = info1.priority;
		int priority2 = info2.priority;
		// Equal priorities return 0, so a stable sort keeps their existing order.
		return priority1 > priority2 ? 1 : priority1 < priority2 ? -1 : 0;
	}
	
	@Override
	public int compare(Object obj1, Object obj2)
	{
		// Both casts throw ClassCastException if anything other than a SortableItem is compared.
		return compareItems((SortableItem)obj1, (SortableItem)obj2);
	}
}
