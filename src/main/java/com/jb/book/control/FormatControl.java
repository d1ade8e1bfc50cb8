package com.jb.book.control;

import android.content.Context;
import android.graphics.Bitmap;

import com.jb.book.render.model.RenderPage;
import com.jb.book.render.model.RenderStyle;
import com.jb.book.readerui.PageFlipListener2;
import com.jb.book.readerui.TapMenuListener;

/**
 * How the engine calls back into its host page: strings and bitmaps, notices, menus, the note
 * editor, and the stored bookmarks, notes and progress. Menu calls come through PageFlipListener2.
 */
public abstract interface FormatControl extends PageFlipListener2 {

	public abstract void layoutTextArea();

	public abstract boolean isReady();

	public abstract void updateLabelOffsets();

	public abstract void dismissPopup();

	public abstract void onTouchAt(int noteId, int color);

	public abstract RenderPage getBookmarkPage(int bookId);

	public abstract String getBookNameById(int bookId);

	public abstract String getStoragePath(int id);

	public abstract Bitmap getBitmap(int style);

	public abstract String getString(int id);

	public abstract void reset();

	public abstract void postMessage(int duration, int code);

	/** Stores the reading position of the book. */
	public abstract void drawText(int bookId, int chapterId, int index, String text, float progress, int segmentId);

	/** Stores a note; returns nothing, the id is the one given. */
	public abstract void drawLine(int noteId, int bookId, String text, int chapterId, int endChapterId, int index, float progress,
			int segmentId, int endSegmentId, int endIndex, int color, String note);

	public abstract void onOperationDone(int align, int textStyle, Object... texts);

	public abstract void setStatus(int noteId, String note);

	public abstract void lookUpText(String text);

	public abstract void showNoteEditor(String text, int noteId, TapMenuListener listener);

	public abstract Context getContext();

	/** Stores a bookmark and returns its id. */
	public abstract int addText(int bookId, int chapterId, int index, String title, float progress, int segmentId);

	public abstract void setTextSize(int size);

	public abstract RenderStyle getLabelStyle(int bookId);

	public abstract void setBottomMargin(int noteId);

	public abstract String format(Object... params);

	public abstract void saveMarkFlag(int bookmarkId, int flags);

	public abstract void recycle();

	public abstract void invalidate();
}
