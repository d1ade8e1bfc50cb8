package com.jb.book.readerui;

/**
 * Callbacks for the start and end of a page flip and for querying whether an animation is running.
 */
public interface PageFlipListener2 {
    void onPageFlip(final int direction, final int pageStartNumber, TapMenuListener tapMenuListener,
                    final boolean measureContentNow);

    void onFlipFinished();

    boolean isAnimating();
}
