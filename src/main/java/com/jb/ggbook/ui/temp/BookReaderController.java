/*
 * Interface for the reader page controller: it joins render callbacks, format control and touch
 * handling, and adds queries for the book, chapter and page state plus theme, selection and
 * bottom-bar settings.
 */
package com.jb.ggbook.ui.temp;

import com.jb.book.control.FormatControl;
import com.jb.book.readerui.ThemeStyle;
import com.jb.book.readerui.TouchListener;
import com.jb.book.render.RenderListener;

public interface BookReaderController extends RenderListener, FormatControl,TouchListener {
	public String getBookName();
	public void onPageChanged();
	public void onLoadFinished();
	public String getChapterTitle();
	public String getChapterName();
	public int getPageCount();
	public boolean isLoading();
	public void applyTheme(ThemeStyle theme);
	public void setSelectionMode(boolean mode);
	/**
	 * The boolean result reports whether the new height was accepted.
	 */
	public boolean setBottomBarHeight(int newHeight);
	public int getFunId(); 
}
