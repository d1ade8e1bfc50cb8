/*
 * Interface through which reader code reaches the screen hosting it: views, the page view,
 * activity, popup layout and menu, state checks for drawing, paging, bookmarks and loading, and
 * calls to refresh the page and save progress.
 */
package com.jb.ggbook.ui;

import android.app.Activity;
import android.view.View;

import com.widget.page.PageView;
import com.jb.viewlib.PopupLayout;

public interface ReaderHost {

    /**
     * The generic return lets callers assign the view without a cast; a wrong target type fails
     * with ClassCastException at the assignment.
     */
    public abstract <T extends View> T findViewById(int id);

    public abstract PageView getPageView();
    public abstract Activity getActivity();
    public abstract boolean isMenuShown();
    public abstract boolean closeMenu();
    public abstract boolean setMenuShown(boolean z);

    public abstract PopupLayout getPopupLayout();

    public abstract boolean isDrawing();

    public abstract boolean isPaging();

    public abstract boolean isBookmarked();

    public abstract boolean isLoading();
    
    public abstract void refreshPage();
    public abstract View getContentView();
    public abstract void saveProgress();

}
