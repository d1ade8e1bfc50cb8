package com.jb.book.readerui;

/**
 * The interface Touch listener.
 */
public interface TouchListener {

    /**
     * On long pressed.
     */
    void onLongPressed();

    /**
     * On center tapped.
     */
    void onCenterTapped();

    /**
     * On touch released.
     */
    void onTouchReleased();


}
