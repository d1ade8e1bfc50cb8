/*
 * Keyword and result total of one accepted search response, kept in BookListAdapter.searchRecords.
 */
package com.jb.ggbook.ui.component;

class SearchRecord {

	final BookListAdapter adapter;

	public SearchRecord(BookListAdapter adapter, String keyword, int resultCount) {
		this.adapter = adapter;
		this.keyword = keyword;
		this.resultCount = resultCount;
	}

	String keyword;
	int resultCount;
}
