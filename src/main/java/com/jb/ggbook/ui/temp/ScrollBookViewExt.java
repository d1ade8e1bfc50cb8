/*
 * FrameLayout wrapper that puts a ScrollBookView in the reader's component system. The constructor
 * builds the inner view from the screen, layout and font arguments and adds it as the only child.
 * Page, theme, selection and release calls are forwarded to that view. Cache type and function id
 * come from the BasePage controller.
 */
package com.jb.ggbook.ui.temp;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.widget.FrameLayout;

import com.jb.book.readerui.ScrollBookView;
import com.jb.book.readerui.ReaderController;
import com.jb.book.readerui.ReaderEventListener;
import com.jb.book.readerui.ThemeStyle;
import com.jb.book.readerui.TouchListener;
import com.jb.ggbook.ui.task.BasePage;
import com.jb.ggbook.ui.task.ReaderPageController;
import com.jb.ggbook.ui.component.ComponentCallback;

import java.util.List;

public class ScrollBookViewExt extends FrameLayout
implements ReaderEventListener, ComponentCallback{

    /**
     * The only child of this layout, so getChildAt(0) on it returns this view.
     */
    ScrollBookView bookView;
    /**
     * Source of the function id and target of onLoadedNotify; it must not be null.
     */
    BasePage controller;
    
    public ScrollBookViewExt(Context context, ReaderController listener,
            TouchListener touchListener, ThemeStyle theme, int screenW,
            int screenH, Rect area, int margin, int lineCount, List text,
            int fontSize, boolean canZoom, Typeface font,BasePage controller) {
        super(context);
        bookView = new ScrollBookView(context, listener, touchListener,
                    theme, screenW, screenH, area, margin, lineCount,
                    text, fontSize, canZoom, font);
        addView(bookView);
        this.controller=controller;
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
        // Function id -8 gives cache type 0, and every other id gives 2.
        if(-8== getFunid())
            return 0;
        return 2;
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
        // Back is consumed exactly when an active selection was cancelled.
        return bookView.cancelSelStatus();
    }

    @Override
    public void onChangeThemeNotify(String themefile) {
    }

    public void onKeyPageDown() {
        bookView.onKeyPageDown();
    }

    public void onKeyPageUp() {
        bookView.onKeyPageUp();
    }

    @Override
    public void onLoadedNotify(Object param) {
        ((ReaderPageController)controller).registerCallback(param);
    }

    @Override
    public void onOperationResultNotify(Object param, byte result) {
    }

    @Override
    public void onReleaseRes() {
        bookView.onReleaseRes();
    }

    @Override
    public void onUnloadedNotify(Object param) {
    }

    @Override
    public int onUpdateDateNotify(String functionID, Object param, byte funID) {
        // The update request is acknowledged with 0 and nothing else is done.
        return 0;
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
