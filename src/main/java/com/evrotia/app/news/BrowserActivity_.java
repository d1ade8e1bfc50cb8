/*
 * Reads title, url and a boolean from the launching intent's extras into inherited fields, then
 * inflates the browser layout. Each setContentView overload rebinds views, attaches the back,
 * reload and network-settings click handlers, and calls setupWebView last. setIntent reads the
 * extras again, so a replacement intent overwrites the same fields. hideProgress defers the
 * inherited hideProgress by 1200 ms through a handler on the thread that created the activity.
 */
package com.evrotia.app.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public final class BrowserActivity_ extends BrowserActivity2 {
	/**
	 * Created during field initialisation, so it posts to the looper of the thread that constructs
	 * the activity.
	 */
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate so the base activity's creation code already sees
		// title and url.
		initExtras(savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser);
	}

	private void initExtras(Bundle savedInstanceState) {
		readExtras();
	}

	private void bindViews() {
		// Each field is looked up by layout id; the same ids get click listeners below, and a
		// missing id leaves the field null.
		settingsButton = (Button) findViewById(R.id.btnReload);
		logo = (ImageView) findViewById(R.id.btnBack);
		titleText = (TextView) findViewById(R.id.txtTitle);
		webView = (WebView) findViewById(R.id.webView);
		closeButton = (Button) findViewById(R.id.btnConfigNetwork);
		View view;
		view = findViewById(R.id.btnBack);
		// A layout without this id just gets no listener instead of failing.
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					closeBrowser();
				}
			});
		}
		view = findViewById(R.id.btnReload);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					reload();
				}
			});
		}
		view = findViewById(R.id.btnConfigNetwork);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					openNetworkSettings(view);
				}
			});
		}
		// Runs after all fields are bound, so setupWebView finds webView already set.
		setupWebView();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Rebinding after every setContentView keeps the fields pointing at views of the current
		// layout, not a replaced one.
		bindViews();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		bindViews();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		bindViews();
	}

	@SuppressWarnings("unchecked")
	private <T> T cast(Object object) {
		return (T) object;
	}

	private void readExtras() {
		Intent _intent = getIntent();
		Bundle extras = _intent.getExtras();
		// With no extras at all, every field keeps its prior value; a missing key leaves only that
		// field unchanged.
		if (extras != null) {
			if (extras.containsKey("title")) {
				try {
					title = (String) cast(extras.get("title"));
				} catch (ClassCastException e) {
					Log.e(
							"BrowserActivity_",
							"Could not cast extra to expected type, the field is left to its default value",
							e);
				}
			}
			if (extras.containsKey("url")) {
				try {
					url = (String) cast(extras.get("url"));
				} catch (ClassCastException e) {
					Log.e(
							"BrowserActivity_",
							"Could not cast extra to expected type, the field is left to its default value",
							e);
				}
			}
			if (extras.containsKey("doNotFinish")) {
				try {
					loading = (Boolean) extras.get("doNotFinish");
				} catch (ClassCastException e) {
					Log.e(
							"BrowserActivity_",
							"Could not cast extra to expected type, the field is left to its default value",
							e);
				}
			}
		}
	}

	@Override
	public void setIntent(Intent _intent) {
		super.setIntent(_intent);
		// Re-reading here means a later intent overrides values read in onCreate.
		readExtras();
	}

	@Override
	public void hideProgress() {
		// Waits 1200 ms before hiding; a RuntimeException from the base method is logged instead
		// of propagating out of the posted task.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					BrowserActivity_.super.hideProgress();
				} catch (RuntimeException e) {
					Log.e("BrowserActivity_",
							"A runtime exception was thrown while executing code in a runnable", e);
				}
			}
		}, 1200);
	}
}
