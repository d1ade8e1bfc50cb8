package com.jb.book.control;

import android.content.Context;
import android.graphics.Bitmap;

import com.jb.book.render.model.RenderPage;
import com.jb.book.render.model.RenderStyle;
import com.jb.book.readerui.PageFlipListener2;
import com.jb.book.readerui.TapMenuListener;

/**
 * Contract for the page view the reader drives; implementations also receive page-flip callbacks
 * through PageFlipListener2.
 */
public abstract interface ReaderView extends PageFlipListener2 {

	public abstract void layoutTextArea();

	public abstract boolean isReady();

	public abstract void layoutTextHeight();

	public abstract void getSkinLayout();

	public abstract void onTouchAt(int x, int y);

	/**
	 * Each setter returns a different type, and what it returns is decided by the implementation.
	 */
	public abstract RenderPage setTopMargin(int top);

	public abstract String setFontSize(int size);

	public abstract String setRightMargin(int right);

	public abstract Bitmap setSpacing(int spacing);

	public abstract String setColumns(int columns);

	public abstract void reset();

	public abstract void scrollTo(int x, int y);

	public abstract void drawText(int style, int mode, int textSize, String text, float x, int y);

	public abstract void drawLine(int style, int mode, String color, int x1, int y1, int x2, float textSize, int shadowColor, int shadowRadius,
			int shadowDx, int shadowDy, String text);

	/**
	 * The varargs carry no fixed layout here, so each implementation defines what the texts mean.
	 */
	public abstract void drawFormatted(int align, int textStyle, Object... texts);

	public abstract void setStatus(int status, String text);

	public abstract void setPageMode(String mode);

	public abstract void openLink(String url, int resId, TapMenuListener listener);

	public abstract Context getContext();

	public abstract int addText(int style, int mode, int size, String text, float x, int y);

	public abstract void setTextSize(int size);

	public abstract RenderStyle setLines(int lines);

	public abstract void setBottomMargin(int bottom);

	public abstract String format(Object... params);

	public abstract void setCursor(int cursor, int resId);

	public abstract void recycle();

	public abstract void onLayoutChanged();
}
