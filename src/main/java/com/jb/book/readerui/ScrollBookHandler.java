/*
 * Handler on the creating thread's looper that advances the scroll view's position for each
 * TIMEOUT message and ignores all other messages.
 */
package com.jb.book.readerui;

import android.os.Handler;
import android.os.Message;

class ScrollBookHandler extends Handler {
    final ScrollBookView scrollView;

    ScrollBookHandler(ScrollBookView view) {
        super();
        scrollView = view;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == scrollView.TIMEOUT) {
            scrollView.updatePos();
        }
    }
}
