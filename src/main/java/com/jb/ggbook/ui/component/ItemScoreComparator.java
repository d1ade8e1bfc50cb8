/*
 * Orders BookDetail search results by getMatched(), highest first, for the sort in
 * BookListAdapter.bindResults; a null on either side compares as equal.
 */
package com.jb.ggbook.ui.component;

import com.jb.ggbook.api.response.model.BookDetail;

import java.util.Comparator;

/**
 * 搜索结果比较器
 *
 */
class ItemScoreComparator implements Comparator {

	final BookListAdapter adapter;

	ItemScoreComparator(BookListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public int compare(Object object1, Object object2) {
		return compareItems((BookDetail) object1, (BookDetail) object2);
	}

	public int compareItems(BookDetail src, BookDetail dest) {
		if (null == src || null == dest) {
			return 0;
		} else {
			int scoreSrc = src.getMatched();
			int scoreDest = dest.getMatched();
			// For example, 1 against 0 gives -1, so the higher value sorts first.
			return (scoreSrc == scoreDest) ? 0 : ((scoreSrc > scoreDest) ? -1 : 1);
		}
	}
}
