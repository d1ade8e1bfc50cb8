/*
 * Orders TabItemData newest first by the "yyyy-MM-dd HH:mm:ss" timestamp in each subtitle, for
 * BookListManager.sortItems.
 */
package com.jb.ggbook.ui.component.bookshelf;

import com.jb.ggbook.ui.component.tabitem.TabItemData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

class DateOrderComparator implements Comparator {
	final BookListManager owner;

	DateOrderComparator(BookListManager bookListManager) {
		super();
		this.owner = bookListManager;
	}

	public int compareByDate(TabItemData tabItemData1, TabItemData tabItemData2) {
		String d1str = tabItemData1.getSubtitle();
		String d2str = tabItemData2.getSubtitle();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d1 = null;
		Date d2 = null;
		try {
			d1 = sdf.parse(d1str);
			d2 = sdf.parse(d2str);
		} catch (ParseException e) {
			e.printStackTrace();
			// If either date fails to parse, the strings are compared in reverse, which gives the
			// same order for this fixed-width format.
			return d2str.compareTo(d1str);
		}

		return d2.compareTo(d1);
	}

	@Override
	public int compare(Object obj1, Object obj2) {
		return compareByDate((TabItemData) obj1, (TabItemData) obj2);
	}
}
