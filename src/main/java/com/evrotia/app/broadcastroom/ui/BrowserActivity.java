/*
 * In-app browser screen that reads optional "text" and "link" extras from the launching intent.
 * The text goes into a label and the link loads in a WebView that keeps every followed link inside
 * itself; the back button finishes the activity.
 */
package com.evrotia.app.broadcastroom.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.evrotia.app.broadcastroom.R;

/**
 * 集成的浏览器
 *
 */
public class BrowserActivity extends Activity {
	private TextView textView;
	private WebView webView;
	private Button backButton;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser);
		
		// Captured so the anonymous click listener can finish this activity, because inside the
		// listener "this" refers to the listener.
		final BrowserActivity activity = this;
		Bundle bundle = getIntent().getExtras();
		
		backButton = (Button)findViewById(R.id.browser_back);
		textView = (TextView)findViewById(R.id.webview_text);
		webView = (WebView)findViewById(R.id.broadcast_webview);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {
			// Loading the url in the same view and returning true keeps navigation inside this
			// WebView instead of handing links to another app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		
		webView.getSettings().setJavaScriptEnabled(true);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		
		if(bundle != null){
			if(bundle.getString("text") != null){
				textView.setText(bundle.getString("text"));
			}
		}
		
		if(bundle != null){
			if(bundle.getString("link") != null){
				webView.loadUrl(bundle.getString("link"));
			}
		}
		
	}
}
