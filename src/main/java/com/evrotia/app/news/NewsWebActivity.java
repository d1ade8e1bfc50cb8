/*
 * Displays url in a pull-to-refresh WebView with JavaScript and a JS bridge enabled. Every in-page
 * link is reloaded with clientHide=1 added, and network images are blocked until a page finishes.
 * Downloads go out as ACTION_VIEW intents, and an adId query parameter on the start url is
 * reported to AdManager. The back key walks the web history before finishing, navButton tracks
 * forward history, and night mode adds a dimming window through windowManager. initWebView needs
 * pullRefreshView, url, navButton and windowManager assigned first.
 */
package com.evrotia.app.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.evrotia.app.adcache.AdManager;
import com.evrotia.app.common.ContextProvider;
import com.evrotia.app.common.WechatShareHelper;

import org.acra.ACRA;

public class NewsWebActivity extends BaseNewsActivity implements ContextProvider{

	protected PullToRefreshWebView pullRefreshView;
	WebView webView;
	ImageView navButton;
	String url;
	WindowManager windowManager;
	
	private TextView nightOverlay;
	private WindowManager.LayoutParams overlayParams;
	
	void initWebView(){
        pullRefreshView.setScrollingWhileRefreshingEnabled(true);
        // The WebView is the refreshable child of the pull-to-refresh container.
        webView = pullRefreshView.getRefreshableView();
		configureWebView(webView);
		pullRefreshView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		try{
			final NewsWebActivity activity = this;
			final WebSettings settings = webView.getSettings();
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					
					activity.setProgressVisible(View.VISIBLE);
					// Network images are held back while a page loads and released in
					// onPageFinished.
					settings.setBlockNetworkImage(true);
				}
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView view,
						String url) {
					// Returning true cancels the original navigation and loads the rewritten url
					// in the same view instead. The rewrite is idempotent, so it does not loop.
					view.loadUrl(activity.addClientHideParam(url));
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					settings.setBlockNetworkImage(false);
					activity.hideProgress();
				}
				
			});
			webView.setDownloadListener(new DownloadListener() {
				@Override
				public void onDownloadStart(String url, String userAgent,
						String contentDisposition, String mimetype,
						long contentLength) {
				    Log.i("download", "url=" + url);
					// The download is handed to whatever app handles an ACTION_VIEW intent for the
					// url.
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			});
			
			setProgressVisible(View.VISIBLE);
			
			settings.getUserAgentString();
			settings.setJavaScriptEnabled(true);
			webView.loadUrl(url);
			// Only the starting url is checked for an ad id, and later navigations are not.
			trackAdId(url);
			refreshLayout();
		}catch(Exception ex){
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
			ACRA.getErrorReporter().handleException(ex);
		}
	}

	// Appends clientHide=1 to the url unless it is already there
	private String addClientHideParam(String url) {
		if(!url.contains("clientHide=1")) {
			int hash = url.indexOf('#');
			String fragment = hash >= 0 ? url.substring(hash) : "";
			url = hash >= 0 ? url.substring(0, hash) : url;
			if(url.contains("?")) {
				url = url + "&clientHide=1";
			} else {
				url = url + "?clientHide=1";
			}
			url = url + fragment;
		}
		
		return url;
	}
	
	private void trackAdId(String sUrl) {
		try {
			Uri uri = Uri.parse(sUrl);
			String sId = uri.getQueryParameter("adId");
			// recordDisplay runs only for a non-empty adId. A missing or non-numeric value is
			// swallowed by the catch below.
			if(!TextUtils.isEmpty(sId)) {
				int adId = Integer.parseInt(sId);
				AdManager.getPopupLoader().recordDisplay(adId);
			}
		}catch(Exception ex) {
		}
	}
	
	void goBackOrFinish(){
		if(webView.canGoBack()) {
			webView.goBack();
			// After going back there is a page to go forward to, so the forward button is shown.
			navButton.setVisibility(ImageView.VISIBLE);
		} else {
			finish();
		}
	}
	
	// The forward button shows only while there is a page to go forward to.
	private void refreshLayout() {
		navButton.setVisibility(webView.canGoForward() ? ImageView.VISIBLE : ImageView.INVISIBLE);
	}

	void closeActivity() {
		finish();
	}
	
	void goForward(){
		if(webView.canGoForward()){
			webView.goForward();
			// The button hides once the newest page in history is reached.
			if(!webView.canGoForward()){
				navButton.setVisibility(ImageView.INVISIBLE);
			}
		}
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    com.google.analytics.tracking.android.EasyTracker.getInstance().activityStart(this);
	}

	
	@Override
	public void onStop() {
	    super.onStop();
	    com.google.analytics.tracking.android.EasyTracker.getInstance().activityStop(this);
	}
	
	@Override
	protected void onDestroy() {
	    // The overlay is removed before the base teardown, because a view left in WindowManager
	    // when the activity is destroyed is reported as a leaked window.
	    removeNightOverlay();
	    super.onDestroy();
	}
	
	private void removeNightOverlay() {
		if(nightOverlay != null) {
			try {
			    windowManager.removeView(nightOverlay);
			}catch(Exception ex) {
				ex.printStackTrace();
			}
			// Clearing the field makes a second call a no-op.
			nightOverlay = null;
		}
	}
	
	void hideProgress(){
		setProgressVisible(View.GONE);
	}
	
	private void setProgressVisible(int visible){
		// The progress bar is looked up on each call, and a layout without pbLoading throws a
		// NullPointerException here.
		ProgressBar progressBar = (ProgressBar)findViewById(R.id.pbLoading);
		progressBar.setVisibility(visible);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down counts, so holding back does not step through history. Back is
		// always consumed, either by going back or by finishing.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
        	if(webView.canGoBack()) {
    			webView.goBack();
    			navButton.setVisibility(ImageView.VISIBLE);
    			return true;
    		} else {
    			finish();
    			return true;
    		}
        }
        return super.onKeyDown(keyCode, event);
	}
	
	// In night mode a translucent dark overlay window dims the screen
	@Override
	public void onNightModeChanged(boolean isNightMode) {
		super.onNightModeChanged(isNightMode);
		if(isNightMode) {
			// Removing any earlier overlay first keeps repeated night-mode calls from stacking
			// windows.
			removeNightOverlay();
			nightOverlay = new TextView(this);
			// ARGB black with alpha 0x66, about 40% opacity.
			nightOverlay.setBackgroundColor(0x66000000);
			overlayParams = new WindowManager.LayoutParams(
			        WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT, 
			        WindowManager.LayoutParams.TYPE_APPLICATION, 
			        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, 
			        PixelFormat.TRANSLUCENT);
			overlayParams.gravity = Gravity.BOTTOM;
			overlayParams.y = 10;
			windowManager.addView(nightOverlay, overlayParams);
		}else {
			if(nightOverlay != null) {
				// Removal errors are only printed.
				try {
				    windowManager.removeView(nightOverlay);
				}catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public Context getContext() {
		// The activity itself serves as the ContextProvider context.
		return this;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void configureWebView(WebView webView) {
	    WebSettings settings = webView.getSettings();
	    settings.setJavaScriptEnabled(true);
	    settings.setJavaScriptCanOpenWindowsAutomatically(true);
	    settings.setDomStorageEnabled(true);
	    settings.setSupportMultipleWindows(true);
	    settings.setLightTouchEnabled(true);
	    // Pages loaded in this WebView can call the WechatShareHelper methods that are exposed to
	    // JavaScript under the name newsJsApi.
	    webView.addJavascriptInterface(new WechatShareHelper(this), "newsJsApi");
	}
}
