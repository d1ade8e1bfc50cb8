/*
 * Web page screen for one URL passed in the "special_url" extra. Before the parent's onCreate,
 * initWindow reads that extra into url, fetches the window manager and drops the title bar.
 * Setting the layout then binds the navigation button and the pull-to-refresh web view, attaches
 * close, forward and back handlers and calls initWebView. IntentBuilder builds the launching
 * intent with the matching extra key, and hideProgress is deferred by 1.2 seconds.
 */
package com.evrotia.app.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;

public final class SpecialActivity_ extends com.evrotia.app.news.NewsWebActivity {

	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because Android accepts requestWindowFeature only
		// before content is added; it also sets url before initWebView runs.
		initWindow(savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.special);
	}

	private void initWindow(Bundle savedInstanceState) {
		readIntentExtras();
		windowManager = ((WindowManager) getSystemService(Context.WINDOW_SERVICE));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	private void initViews() {
		navButton = ((ImageView) findViewById(R.id.forward));
		pullRefreshView = ((PullToRefreshWebView) findViewById(R.id.pullToRefreshWebView));
		{
			View view = findViewById(R.id.close);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SpecialActivity_.this.closeActivity();
					}
				});
			}
		}
		{
			View view = findViewById(R.id.forward);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SpecialActivity_.this.goForward();
					}
				});
			}
		}
		{
			View view = findViewById(R.id.back);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SpecialActivity_.this.goBackOrFinish();
					}
				});
			}
		}
		// Called last, after the view fields and url are in place.
		initWebView();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initViews();
	}

	@Override
	public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		initViews();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initViews();
	}

	@SuppressWarnings("unchecked")
	private <T> T castExtra(Object object) {
		return ((T) object);
	}

	private void readIntentExtras() {
		Intent intent_ = getIntent();
		Bundle extras_ = intent_.getExtras();
		// With no extras, or no "special_url" key, url keeps its current value.
		if (extras_!= null) {
			if (extras_.containsKey("special_url")) {
				try {
					url = castExtra(extras_.get("special_url"));
				} catch (ClassCastException e) {
					Log.e("SpecialActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
				}
			}
		}
	}

	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		// Re-reads the extras whenever the activity's intent is replaced, so url follows the
		// newest intent; the page is not reloaded here.
		readIntentExtras();
	}

	// Runs the base implementation on the main thread after a delay.
	@Override
	public void hideProgress() {
		// Example: the parent's hideProgress runs about 1200 ms after the call; runtime exceptions
		// in it are logged and dropped.
		handler.postDelayed(new Runnable() {

			@Override
			@SuppressWarnings("all")
			public void run() {
				try {
					SpecialActivity_.super.hideProgress();
				} catch (RuntimeException e) {
					Log.e("SpecialActivity_", "A runtime exception was thrown while executing code in a runnable", e);
				}
			}
		}, 1200L);
	}

	/**
	 * Usage: new IntentBuilder(context).setUrl(pageUrl).start(); the intent targets
	 * SpecialActivity_ and carries the URL under the key readIntentExtras looks for.
	 */
	public static class IntentBuilder {

		private Context context;
		private final Intent intent;

		public IntentBuilder(Context context) {
			this.context = context;
			intent = new Intent(context, SpecialActivity_.class);
		}

		public void start() {
			context.startActivity(intent);
		}

		public IntentBuilder setUrl(String url) {
			// A second setUrl call overwrites the earlier value under the same key.
			intent.putExtra("special_url", url);
			return this;
		}
	}
}
