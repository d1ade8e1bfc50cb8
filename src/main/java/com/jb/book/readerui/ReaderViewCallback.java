/*
 * Callbacks a reader view exposes for setting, reloading and clearing data with a selected index,
 * and for applying page size, margins, spacing, typeface and text styles. It also reports the
 * shown line range and page height, and answers boolean queries for stopping animation and UI
 * idleness.
 */
package com.jb.book.readerui;

import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.List;

public interface ReaderViewCallback {
    void onFirstDataChanged(int selectedIndex);

    void onLastDataChanged();

    void reloadData(List data, int selectedIndex);

    void updateViewConfigure(int pageWidth, int pageHeight, Rect pageMargin, int selectedIndex, int bottomSpacing,
            Typeface face, List textStyles, int lineSpacingSpacing);

    int getShowStartLine();

    int getShowEndLine();

    int getPageHeight();

    void onImageUpdate();

    void setData(List data, int selectedIndex);

    void onClearData();

    void onBookmarkChanged();

    boolean stopAnimation();

    boolean isUiIdle();
}
