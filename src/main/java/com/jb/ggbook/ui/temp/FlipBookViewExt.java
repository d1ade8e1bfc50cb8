/*
 * Wraps a FlipBookView in a FrameLayout so it can act as a page component beside a BasePage
 * controller. Paging, volume-key, theme, selection, invalidate and release calls are forwarded to
 * the inner view, while the function id and the loaded notification go to the controller. The
 * remaining notification callbacks do nothing and return fixed values.
 */
package com.jb.ggbook.ui.temp;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.widget.FrameLayout;

import com.jb.book.readerui.FlipBookView;
import com.jb.book.readerui.PageFlipListener;
import com.jb.book.readerui.ThemeStyle;
import com.jb.book.readerui.TouchListener;
import com.jb.book.readerui.BookPage;
import com.jb.book.readerui.ReaderEventListener;
import com.jb.ggbook.ui.task.BasePage;
import com.jb.ggbook.ui.task.ReaderPageController;
import com.jb.ggbook.ui.component.ComponentCallback;
import com.jb.ggbook.ui.component.ClickStartCallback;

public class FlipBookViewExt extends FrameLayout implements 
ReaderEventListener,	ComponentCallback, ClickStartCallback
{	

	FlipBookView bookView;
	private BasePage controller;
	
	public FlipBookViewExt(Context context, PageFlipListener flipListener, TouchListener touchListener, ThemeStyle story,
			int pageWidth, int pageHeight, Rect frame, int spacing, int topSpacing, BookPage client, BookPage pre,
			BookPage next, boolean isLayoutOK, Typeface typeface, BasePage controller) {
		// All arguments except controller are passed unchanged to the inner FlipBookView, which is
		// added here as a child of this layout.
		super(context);
		bookView = new FlipBookView(  context,  flipListener,  touchListener, story,
				pageWidth,  pageHeight,  frame, spacing, topSpacing,  client,  pre,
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
		// Cache type follows the controller's function id: -8 gives 0 and any other id gives 2.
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
		// The back key cancels any text selection in the inner view, and that call's result is
		// returned.
		return bookView.cancelSelStatus();
	}

	@Override
	public void onChangeThemeNotify(String url) {
	}

	@Override
	public void onClick() {
	}

	public void onKeyPageDown() {
		bookView.onKeyPageDown();
	}

	public void onKeyPageUp() {
		bookView.onKeyPageUp();
	}

	/**
	 * The controller must be a ReaderPageController here, because the cast fails otherwise; the
	 * loaded response is registered with it.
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
	public void onStart() {
	}

	@Override
	public void onUnloadedNotify(Object data) {
	}

	@Override
	public int onUpdateDateNotify(String key, Object data, byte type) {
		return 0;
	}

	@Override
	public void postInvalidate() {
		bookView.postInvalidate();
	}

	@Override
	public boolean recycle() {
		// Reports that nothing was recycled, with no work done.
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
