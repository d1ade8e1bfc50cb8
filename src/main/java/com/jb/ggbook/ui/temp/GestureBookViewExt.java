/*
 * Places a GestureBookView inside a FrameLayout and exposes it as a reader component tied to a
 * BasePage controller. Calls for paging by key or volume, theme changes, selection cancel, redraw
 * and resource release pass straight to the inner view. The function id comes from the controller,
 * and a loaded response is registered on it; the other notifications are empty or return
 * constants.
 */
package com.jb.ggbook.ui.temp;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.widget.FrameLayout;

import com.jb.book.readerui.GestureBookView;
import com.jb.book.readerui.PageFlipListener;
import com.jb.book.readerui.ThemeStyle;
import com.jb.book.readerui.TouchListener;
import com.jb.book.readerui.BookPage;
import com.jb.book.readerui.ReaderEventListener;
import com.jb.ggbook.ui.task.BasePage;
import com.jb.ggbook.ui.task.ReaderPageController;
import com.jb.ggbook.ui.component.ComponentCallback;

public class GestureBookViewExt extends FrameLayout implements 
	ReaderEventListener,
	ComponentCallback
{	
	GestureBookView bookView;
	BasePage controller;
	public GestureBookViewExt(Context context, PageFlipListener flipListener, TouchListener touchListener, ThemeStyle story,
			int pageWidth, int pageHeight, Rect frame, int spacing, int topSpacing, BookPage client, BookPage pre,
			BookPage next, boolean isLayoutOK, Typeface typeface, BasePage controller) {
		// Every argument except controller goes to the GestureBookView, which is then added as a
		// child of this layout.
		super(context);
		bookView = new GestureBookView(context,  flipListener,  touchListener, story,
				 pageWidth,  pageHeight,  frame,  spacing,  topSpacing,  client,  pre,
				 next,  isLayoutOK,  typeface);
		addView(bookView);
		this.controller = controller;
	}
	
	@Override
	public boolean cancelSelStatus() {
		return bookView.cancelSelStatus();
	}

	@Override
	public void changeTheme(ThemeStyle theme) {
		bookView.changeTheme(theme);
	}

	@Override
	public int getCacheType() {
		// -8 from the controller's function id selects cache type 0; all other ids select 2.
		return -8 == getFunid() ? 0 : 2;
	}

	@Override
	public BasePage getController() {
		return controller;
	}

	@Override
	public int getFunid() {
		return controller.getFunId();
	}

	@Override
	public boolean handleBackKeyEvent() {
		// Back key handling is the same as cancelSelStatus, and the inner view's result is
		// returned.
		return bookView.cancelSelStatus();
	}

	@Override
	public void onChangeThemeNotify(String url) {
	}

	public void onKeyPageDown() {
		bookView.onKeyPageDown();
	}

	public void onKeyPageUp() {
		bookView.onKeyPageUp();
	}

	/**
	 * Casts the controller to ReaderPageController, so a controller of any other type throws
	 * ClassCastException here.
	 */
	@Override
	public void onLoadedNotify(Object resp) {
		((ReaderPageController) controller).registerCallback(resp);
	}

	@Override
	public void onOperationResultNotify(Object resp, byte result) {
	}

	@Override
	public void onReleaseRes() {
		bookView.onReleaseRes();
	}
	
	@Override
	public void onUnloadedNotify(Object data) {
	}

	@Override
	public int onUpdateDateNotify(String key, Object data, byte type) {
		// Returns 0 for every update.
		return 0;
	}

	@Override
	public void postInvalidate() {
		bookView.postInvalidate();
	}

	@Override
	public boolean recycle() {
		return false;
	}

	@Override
	public void volumeDownPage() {
		bookView.volumeDownPage();
	}

	@Override
	public void volumePrevPage() {
		bookView.volumePrevPage();
	}
}
