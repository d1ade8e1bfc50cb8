/*
 * Builds the reader's chapter data and page views, and swaps the view inside the host's page
 * container. createPageInfo turns a downloaded BookContent into the first page of a chapter, and
 * createPageView picks a flip, scroll or gesture view from ReaderConfig.fontStyle. attachPage runs
 * detachPage first, then creates and re-parents the new view, so the old and new views never sit
 * in the layout together. The instance methods are renderer overrides: most return fixed values,
 * and the rest forward to the RenderListener given through setRenderListener.
 */
package com.jb.ggbook.ui.temp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.jb.book.control.ReaderControl;
import com.jb.book.readerui.ReaderEventListener;
import com.jb.book.readerui.ThemeStyle;
import com.jb.book.readerui.TouchListener;
import com.jb.book.render.BookRenderer;
import com.jb.book.render.RenderListener;
import com.jb.book.render.model.ChapterData;
import com.jb.book.render.model.ChapterList;
import com.jb.book.render.model.PageSize;
import com.jb.book.settings.ReaderConfig;
import com.jb.ggbook.api.response.BookContent;
import com.jb.ggbook.ui.ReaderHost;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.component.BookViewFactory;
import com.jb.ggbook.ui.component.ComponentCallback;
import com.jb.ggbook.ui.task.BasePage;
import com.widget.page.PageData;
import com.widget.page.PageView;

public class BookPageManager extends BookRenderer{

	/**
	 * Target of every forwarding override below; it stays null until setRenderListener runs, so
	 * those overrides must not be called before it.
	 */
	private RenderListener callback ;
	public BookPageManager()
	{
		// Zero lines, margin -1 and no info, all passed unchanged to BookRenderer.
		super(0,-1,null);
	}
	public BookPageManager(int lineCount, int margin, String info) {
		super(lineCount, margin, info);
	}
	/**
	 * Every chapter built here starts at offset 0 and page 1, whatever the content.
	 */
	public static ChapterData createPageInfo(BookContent bookContent){
		ChapterData realPage=new ChapterData();
		realPage.bookId=bookContent.version;
		realPage.chapterId=bookContent.getPid();
		realPage.data=bookContent.getContent();
		realPage.offset=0;
		realPage.pageIndex=1;
		realPage.chapterTotal=bookContent.getChapterTotal();
		// The status field carries the chapter index; -1 is clamped to 0, so a status of -1 opens
		// the first chapter.
		realPage.chapterIndex=bookContent.status;
		if(realPage.chapterIndex==-1){
			realPage.chapterIndex=0;
		}
		return realPage;
	}
	/**
	 * fontStyle 0 gives a flip view, 1 a scroll view, and any other value, such as 2 or -1, a
	 * gesture view; all three use the current skin and the default typeface.
	 */
	public static ComponentCallback createPageView(Activity activity,TouchListener touchListener, BasePage controller){
		ThemeStyle theme=ReaderSettings.getSkinLayout();
		if(0==ReaderConfig.fontStyle){
			return BookViewFactory.createFlipView(activity,touchListener,theme, Typeface.DEFAULT, controller);
		}else{
		if(1==ReaderConfig.fontStyle){
            return BookViewFactory.createScrollView(activity,touchListener,theme, Typeface.DEFAULT, controller);
		}else{
			return BookViewFactory.createGestureView(activity,touchListener,theme, Typeface.DEFAULT, controller);
		}
		}
		
	}
	/**
	 * Returns the PageData of the layout that held lastView, or null when lastView had no parent;
	 * the view's resources are released in both cases.
	 */
	public static PageData detachPage(ReaderHost host,ComponentCallback lastView){
		
		PageView outerView=host.getPageView();
		PageData lastPage=null;
		PageData.PageLayout pageLayout;
		View lay=(View) lastView;
		// The parent is cast to PageLayout, so lastView must either be detached or sit directly
		// inside a PageLayout.
		pageLayout=(PageData.PageLayout) ((View)lastView).getParent();
		if(null!=pageLayout){
			// The layout leaves the outer PageView before the view leaves the layout, so the
			// PageData can still be read from the layout.
			outerView.removeView(pageLayout);
			lastPage=pageLayout.getPageData();
			pageLayout.removeView(lay);
		}
		releaseView(lastView);
		System.gc();
		return lastPage;
	}
	/**
	 * lastPage is dereferenced below, so lastView must be inside a PageLayout when this is called;
	 * the returned view replaces the caller's reference to the old one.
	 */
	public static ComponentCallback attachPage(ReaderHost host,ComponentCallback lastView,ReaderControl control,TouchListener touchListener,BasePage controller){
		PageData lastPage=detachPage(host,lastView);
		// The view mode is switched after the old view is detached and before the new one is
		// created, so createPageView reads the new mode.
		control.switchViewMode();
		lastView=createPageView(host.getActivity(),touchListener, controller);
		// The control drives the first child of the wrapper view, which is the inner reading view.
		control.attachView(((ViewGroup)lastView).getChildAt(0));
		// The same PageLayout that held the old view is reused and put back into the host's
		// PageView.
		PageData.PageLayout pageLayout=(PageData.PageLayout) lastPage.getLayout();
		pageLayout.addView((View) lastView);
		PageView pageView=host.getPageView();
		pageView.addView(pageLayout);
		return lastView;
	}
	/**
	 * Key ids 25 and 20 turn forward; any other id turns back.
	 */
	public static void handleVolumeKey(int keyId,ReaderEventListener readerEventListener){
		switch (keyId) {
		case 25:
		case 20:
			readerEventListener.volumeDownPage();
			break;
		default:
			readerEventListener.volumePrevPage();
			break;
		}
	}
	/**
	 * Views that are not ReaderEventListeners are left as they are.
	 */
	public static void releaseView(ComponentCallback callback){
		if(callback instanceof ReaderEventListener)
			((ReaderEventListener) callback).onReleaseRes();
	}
	@Override
	public Bitmap renderBitmap(PageSize displaySize, int bookType, int leftOffset,
			int topOffset, int screenOption) {
		return null;
	}
	@Override
	public ChapterData locateChapter(float ratio) {
		return null;
	}
	public ChapterData findPage(int viewId, int selectId) {
		return null;
	}
	@Override
	public ChapterData getNextChapter(ChapterData info) {
		return null;
	}
	@Override
	public void reload() {
		
	}
	@Override
	public void setPageIndex(int page) {
		
	}
	@Override
	public void onUpdate(ChapterData pageNumber, boolean relativeLocation, boolean opt) {
		this.callback.onUpdate(pageNumber, relativeLocation, opt);
	}
	@Override
	public boolean isSamePage(ChapterData page1, ChapterData page2) {
		return this.callback.isSamePage(page1, page2);
	}
	@Override
	public ChapterData locateChapter(int id1, int id2) {
		return null;
	}
	@Override
	public ChapterData getPrevChapter(ChapterData pageNumber) {
		return null;
	}
	@Override
	public boolean isReady() {
		return false;
	}
	@Override
	public int[] getPageBounds(float ratio) {
		return null;
	}
	@Override
	public float getScale(int xPos, int yPos) {
		return -1;
	}
	@Override
	public void close() {
		
	}
	@Override
	public void onChanged(int page) {
		this.callback.onChanged(page);
	}
	@Override
	public boolean canPrev(ChapterData pageNumber) {
		return this.callback.canPrev(pageNumber);
	}
	@Override
	public String getText(int index1, int index2) {
		// Passes index1 and a fixed 0 to the listener.
		return this.callback.getText(index1, 0);
	}
	@Override
	public boolean canRender() {
		return false;
	}
	@Override
	public boolean canNext(ChapterData pageNumber) {
		return this.callback.canNext(pageNumber);
	}
	@Override
	public ChapterList getStatus() {
		return null;
	}
	@Override
	public boolean isLastChapter(ChapterData pageNumber) {
		return false;
	}
	@Override
	public boolean isFirstChapter(ChapterData pageNumber) {
		return false;
	}
	@Override
	public void release() {
		
	}
	@Override
	public Bitmap getBitmap() {
		return null;
	}

	public void setRenderListener(RenderListener callback) {
		this.callback = callback;
	}
}
