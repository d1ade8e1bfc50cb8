/*
 * Contract through which the reader view gets and updates its previous, current and next pages and
 * the page height. It also pushes layout and typeface settings, reloads or clears cached page
 * data, and reports data or label changes.
 */
package com.jb.book.readerui;

import android.graphics.Rect;
import android.graphics.Typeface;

public interface PageDataProvider {
	BookPage getPrePage();
	BookPage getNextPage();
	BookPage getCurrPage();
	int getPageHeight();
	void updatePrePage(BookPage prePage);
	void updateCurPage(BookPage currPage);
	void updateNextPage(BookPage nextPage);
	void notifyPageDataChanged(BookPage pageForLabelChange);
	void onLabelTextChange(int labelId, String text);
	void clearCache();
	void reloadData(BookPage prePage, BookPage currPage, BookPage nextPage);
	boolean isUiIdle();
	void updateViewConfigure(int leftMargin, int topMargin, Rect rect,
			int w, int h, Typeface typeface, BookPage pre, BookPage curr, BookPage next);
}
