package com.jb.epay;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jb.ggbook.ui.PageManager;
import com.jb.ggbook.ui.component.ActionDispatcher;
import com.jb.ggbook.ui.task.BasePage;
import com.jb.ggbook.ui.task.UrlHelper;

/**
 * Keeps the pay platform's pages inside the pay web view. A link to a reader page, local or
 * carrying a funid (such as the easy recharge page 4022), opens that page instead.
 */
public class PayWebClient extends WebViewClient {

	public PayWebClient(BasePage controller, WebView webView) {
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("local://")) {
			return ActionDispatcher.handleUrl(url);
		}
		if (0 == UrlHelper.getIntParam(url, "funid")) {
			return false;
		}
		PageManager.getInstance().open(UrlHelper.createRequest(url));
		return true;
	}
}
