package com.jb.book.readerui;

/**
 * Shows and hides the selection menu; isAnimating tells whether it is showing.
 */
public interface PageFlipListener2 {
    void showMenu(int menu, int y, TapMenuListener listener, boolean below);

    void hideMenu();

    boolean isAnimating();
}
