/*
 * Shows a web page in a WebView and reloads the page named by the launching intent when the shared
 * menu asks for a refresh. setupWebView reads the url and title fields, turns on JavaScript and
 * the cache-first mode, and sends each link the user follows back through the same WebView with a
 * flag added. The refresh path reloads the intent's url extra as given, without that flag.
 */
package com.evrotia.app.news;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class BrowserActivity2 extends NewsBaseActivity2{

	WebView webView;
	TextView titleText;
	Button settingsButton;
	Button closeButton;
	ImageView logo;
	boolean loading = false;
	String url;
	String title;

	@Override
	void refresh() {
		loadUrlFromIntent();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.browser);
		
	}

	public void setupWebView(){
		Log.i("BrowserActivity", "url: " + url);
		titleText.setText(title);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.clearCache(true);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// Returning true means this client handles the link itself. Network images stay blocked
		// from the moment a link is followed until onPageFinished unblocks them, so text shows
		// first.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view,final String url) {
				showLoading();
				webView.getSettings().setBlockNetworkImage(true);
				view.loadUrl(appendHideParam(url));
				return true;
			}

			@Override
			public void onPageFinished(WebView view, final String url) {
				super.onPageFinished(view, url);
				webView.getSettings().setBlockNetworkImage(false);
				hideProgress();
			}
		});
		webView.loadUrl(url);
		webView.setVisibility(View.VISIBLE);
	}
	
	// Adds the flag that asks the server to hide its own page chrome.
	private String appendHideParam(final String url){
		String newUrl = url;
		if(!newUrl.contains("clientHide=1")){
			int hash = newUrl.indexOf('#');
			String fragment = hash >= 0 ? newUrl.substring(hash) : "";
			newUrl = hash >= 0 ? newUrl.substring(0, hash) : newUrl;
			if(newUrl.contains("?")){
				newUrl += "&clientHide=1";
			}else{
				newUrl += "?clientHide=1";
			}
			newUrl += fragment;
		}
		return newUrl;
	}
	
	public void hideProgress(){
		super.hideLoading();
	}


	void loadUrlFromIntent(){
		// A missing extras bundle throws here and is only logged, so the current page stays.
		try {
			Bundle bundles = getIntent().getExtras();
			String url = bundles.getString("url");
			webView.loadUrl(url);
		} catch (Exception ex) {
			Log.e("BrowserActivity", "ex:" + ex);
		}
	}

	public void reload() {
		loadUrlFromIntent();

	}


	public void openNetworkSettings(View view) {
		// ACTION_VIEW below replaces this action. The explicit component opens the system wireless
		// settings, and the overridden startActivity also plays the slide transition.
		Intent intent = new Intent("/");
		ComponentName cm = new ComponentName("com.android.settings",
				"com.android.settings.WirelessSettings");
		intent.setComponent(cm);
		intent.setAction(Intent.ACTION_VIEW);
		startActivity(intent);
		Log.i("BrowserActivity", "设置网络");
	}


	public void closeBrowser() {
		finish();

	}

	@Override
	public void onRefreshRequested() {
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

}
