/*
 * Builds one of three reader views (scroll, flip or gesture) from the shared ReaderControl
 * singleton and the static ReaderConfig layout values. Each factory method follows the same steps.
 * It calls switchViewMode, computes the content rectangle from margins and content size, then
 * casts the controller's current view to the host type that variant needs and passes that host's
 * page data into the new view. The scroll variant reads a page list and current index from a
 * ReadingHost. Flip and gesture read previous, current and next page data from a PageManager. If
 * getView returns another type after switchViewMode, the cast throws ClassCastException.
 */
package com.jb.ggbook.ui.component;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.jb.book.control.PageManager;
import com.jb.book.control.ReaderControl;
import com.jb.book.control.ReadingHost;
import com.jb.book.readerui.ThemeStyle;
import com.jb.book.readerui.TouchListener;
import com.jb.book.settings.ReaderConfig;
import com.jb.ggbook.ui.task.BasePage;
import com.jb.ggbook.ui.temp.FlipBookViewExt;
import com.jb.ggbook.ui.temp.GestureBookViewExt;
import com.jb.ggbook.ui.temp.ScrollBookViewExt;

public class BookViewFactory
{
	public static ScrollBookViewExt createScrollView(Context context,
			TouchListener touchListener, ThemeStyle style, Typeface typeface, BasePage thisPage)
	{
		ReaderControl control = ReaderControl.getInstance();
		control.switchViewMode();
		// Rect takes left, top, right and bottom, so each far edge is margin plus size; for
		// example marginLeft 10 and contentWidth 300 give a right edge of 310.
		Rect rect = new Rect(ReaderConfig.marginLeft, ReaderConfig.marginTop,
				ReaderConfig.marginLeft + ReaderConfig.contentWidth,
				ReaderConfig.marginTop + ReaderConfig.contentHeight);
		ReadingHost host = (ReadingHost) control.getView();
		// The boolean argument is true only when the controller reports book type 2.
		return new ScrollBookViewExt(context, host, touchListener, style,
				com.jb.book.settings.Counters.countA,
				com.jb.book.settings.Counters.countB, rect,
				ReaderConfig.textSize, ReaderConfig.smallTextSize,
				host.getPages(), host.getCurrentIndex(),
				control.getBookType() == 2, typeface, thisPage);
	}

	/**
	 * Same steps as createScrollView, but the host is read as a PageManager and the view receives
	 * three adjacent pages.
	 */
	public static FlipBookViewExt createFlipView(Context context,
			TouchListener touchListener, ThemeStyle style, Typeface typeface, BasePage thisPage)
	{
		ReaderControl control = ReaderControl.getInstance();
		control.switchViewMode();
		Rect rect = new Rect(ReaderConfig.marginLeft, ReaderConfig.marginTop,
				ReaderConfig.marginLeft + ReaderConfig.contentWidth,
				ReaderConfig.marginTop + ReaderConfig.contentHeight);
		PageManager manager = (PageManager) control.getView();
		return new FlipBookViewExt(context, manager, touchListener, style,
				com.jb.book.settings.Counters.countA,
				com.jb.book.settings.Counters.countB, rect,
				ReaderConfig.textSize, ReaderConfig.smallTextSize,
				manager.getPrePageData(), manager.getCurrPageData(),
				manager.getNextPageData(),
				control.getBookType() == 2, typeface, thisPage);
	}

	/**
	 * Identical inputs to createFlipView; only the constructed view class differs.
	 */
	public static GestureBookViewExt createGestureView(Context context,
			TouchListener touchListener, ThemeStyle style, Typeface typeface, BasePage thisPage)
	{
		ReaderControl control = ReaderControl.getInstance();
		control.switchViewMode();
		Rect rect = new Rect(ReaderConfig.marginLeft, ReaderConfig.marginTop,
				ReaderConfig.marginLeft + ReaderConfig.contentWidth,
				ReaderConfig.marginTop + ReaderConfig.contentHeight);
		PageManager manager = (PageManager) control.getView();
		return new GestureBookViewExt(context, manager, touchListener, style,
				com.jb.book.settings.Counters.countA,
				com.jb.book.settings.Counters.countB, rect,
				ReaderConfig.textSize, ReaderConfig.smallTextSize,
				manager.getPrePageData(), manager.getCurrPageData(),
				manager.getNextPageData(),
				control.getBookType() == 2, typeface, thisPage);
	}
}
