/*
 * Calls saveProgress on GGBookMini at every progress update of the web view. When loading reaches
 * 100 it also sets the menu as shown.
 */
package com.jb.ggbook.ui.component;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.jb.ggbook.mini.GGBookMini;

class WebViewChromeClient extends WebChromeClient {
    final WebViewExt webViewExt;

    WebViewChromeClient(WebViewExt webViewExt) {
        super();
        this.webViewExt = webViewExt;
    }

    @Override
    public void onProgressChanged(WebView webView, int progress) {
        GGBookMini.getInstance().saveProgress();
        if (progress == 100) {
            GGBookMini.getInstance().setMenuShown(true);

        }
    }
}
