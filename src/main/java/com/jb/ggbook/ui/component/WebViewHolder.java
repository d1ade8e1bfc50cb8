/*
 * Holds one final reference to a WebViewExt and has no behaviour of its own.
 */
package com.jb.ggbook.ui.component;

final class WebViewHolder {
    final WebViewExt webViewExt;

    WebViewHolder(WebViewExt webViewExt) {
        this.webViewExt = webViewExt;
    }
}
