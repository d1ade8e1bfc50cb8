/*
 * Splash screen that, before the parent's onCreate, drops the title bar, goes fullscreen and
 * obtains the AdController as startupHelper. Setting the welcome layout then binds the ad image
 * and its click handler, lets the ad controller act on the new layout and starts the splash.
 * finishSplashStep and startDownloadService are both deferred on the handler, by 1.5 and 10
 * seconds.
 */
package com.evrotia.app.news;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.evrotia.app.common.AdController;

public final class WelcomeActivity_ extends com.evrotia.app.news.SplashActivity {

	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		initWindow(savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
	}

	private void initWindow(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Assigned here so it exists before bindViews casts it back to AdController.
		startupHelper = AdController.getInstance(this);
	}

	private void bindViews() {
		adImage = ((ImageView) findViewById(R.id.adImage));
		{
			View view = findViewById(R.id.adImage);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						WelcomeActivity_.this.onAdClicked();
					}
				});
			}
		}
		((AdController) startupHelper).afterSetContentView();
		// Runs after the ad controller has seen the layout, so the splash sequence starts with the
		// ad view in place.
		startSplash();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		bindViews();
	}

	@Override
	public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		bindViews();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		bindViews();
	}

	// Runs the base implementation on the main thread after a delay.
	@Override
	public void finishSplashStep() {
		// Example: the parent's step runs about 1500 ms after the call; a RuntimeException in it
		// is logged, not rethrown.
		handler.postDelayed(new Runnable() {

			@Override
			@SuppressWarnings("all")
			public void run() {
				try {
					WelcomeActivity_.super.finishSplashStep();
				} catch (RuntimeException e) {
					Log.e("WelcomeActivity_", "A runtime exception was thrown while executing code in a runnable", e);
				}
			}
		}, 1500L);
	}

	// Runs the base implementation on the main thread after a delay.
	@Override
	public void startDownloadService() {
		// Delayed 10000 ms, ten seconds after the call; the post is not cancelled in this class,
		// so it runs even if the activity has finished by then.
		handler.postDelayed(new Runnable() {

			@Override
			@SuppressWarnings("all")
			public void run() {
				try {
					WelcomeActivity_.super.startDownloadService();
				} catch (RuntimeException e) {
					Log.e("WelcomeActivity_", "A runtime exception was thrown while executing code in a runnable", e);
				}
			}
		}, 10000L);
	}
}
