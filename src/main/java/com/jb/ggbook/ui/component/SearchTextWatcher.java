/*
 * Refreshes keyword suggestions as the search text changes. Each change runs the entry searcher on
 * the current text with the argument 5 and hands the result to the adapter. The clear icon is
 * shown only while the text is non-empty. The before and after callbacks do nothing.
 */
package com.jb.ggbook.ui.component;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.jb.bookdb.BookEntry;
import com.jb.ggbook.services.EntrySearcher;

import java.util.ArrayList;

class SearchTextWatcher implements TextWatcher {

	final SearchBookView owner;
	
	SearchTextWatcher(SearchBookView owner) {
		this.owner = owner;
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (null != owner.input.getText().toString()) {
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String keyword = owner.input.getText().toString();
		EntrySearcher searcher = EntrySearcher.getInstance();
		// The cast requires search to return an ArrayList; a null result empties the suggestions
		// through setKeywords.
		ArrayList<BookEntry> tempList = (ArrayList<BookEntry>) searcher
				.search(keyword, 5);
		owner.adapter.setKeywords(tempList);
		if (null == keyword || keyword.equals("")) {
			owner.clearImg.setVisibility(View.GONE);
		} else {
			owner.clearImg.setVisibility(View.VISIBLE);
		}
	}

}
