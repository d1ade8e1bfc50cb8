/*
 * Moves focus to the wrapped web view on every touch. Returning false lets the event still reach
 * the view's normal touch handling.
 */
package com.jb.ggbook.ui.component;

import android.view.MotionEvent;
import android.view.View;

class WebViewTouchListener implements View.OnTouchListener {
    final WebViewExt webViewExt;

    WebViewTouchListener(WebViewExt webViewExt) {
        super();
        this.webViewExt = webViewExt;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        webViewExt.webView.requestFocus();

        return false;
    }
}
