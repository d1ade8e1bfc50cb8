/*
 * Full-screen weather screen. initWindow removes the title bar and sets fullscreen before the
 * parent's onCreate. Setting the weather layout then binds the current reading, the three-day
 * forecast views, the progress bar and the containers, attaches click handlers and calls
 * initListener. loadWeather sends the parent's loading work to a background executor, so the
 * caller returns at once.
 */
package com.evrotia.app.news;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class WeatherActivity_ extends com.evrotia.app.news.WeatherActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		initWindow(savedInstanceState);
		// Window features have to be requested before content is set, so initWindow runs ahead of
		// both the parent's onCreate and setContentView.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather);
	}

	private void initWindow(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Every field is looked up before listeners are attached; a missing id leaves its field null
	 * and, for the clickable views, attaches no handler.
	 */
	private void bindViews() {
		weatherIcon = ((ImageView) findViewById(R.id.flag));
		progressBar = ((ProgressBar) findViewById(R.id.loadingProgressbar));
		secondDayIntroduce = ((TextView) findViewById(R.id.afterTomorrow));
		firstDayTemperature = ((TextView) findViewById(R.id.tomorrowTemperature));
		thirdDayIntroduce = ((TextView) findViewById(R.id.thirdDay));
		temperatureText = ((TextView) findViewById(R.id.introduce));
		thirdDayContainer = findViewById(R.id.split);
		forecastContainer = findViewById(R.id.refresh);
		firstDayIntroduce = ((TextView) findViewById(R.id.tomorrow));
		updateTimeText = ((TextView) findViewById(R.id.updateTime));
		secondDayIcon = ((ImageView) findViewById(R.id.back));
		container = findViewById(R.id.root);
		secondDayTemperature = ((TextView) findViewById(R.id.afterTomorrowTemperature));
		weatherText = ((TextView) findViewById(R.id.temperature));
		thirdDayTemperature = ((TextView) findViewById(R.id.thirdDayTemperature));
		cityText = ((TextView) findViewById(R.id.location));
		{
			View view = findViewById(R.id.back);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						WeatherActivity_.this.onBack();
					}
				});
			}
		}
		{
			// Tapping the city name opens city selection, and tapping the refresh container calls
			// refresh.
			View view = findViewById(R.id.location);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						WeatherActivity_.this.openCitySelect();
					}
				});
			}
		}
		{
			View view = findViewById(R.id.refresh);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						WeatherActivity_.this.refresh();
					}
				});
			}
		}
		// Runs after every field and click handler is set.
		initListener();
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

	// Runs the base implementation off the main thread.
	@Override
	public void loadWeather() {
		// The parent's loadWeather runs on a worker thread, so any view updates it makes have to
		// be posted to the main thread. A RuntimeException there is only logged, and the caller
		// gets neither a result nor an error.
		com.googlecode.androidannotations.api.BackgroundExecutor.execute(new Runnable() {

			@Override
			@SuppressWarnings("all")
			public void run() {
				try {
					WeatherActivity_.super.loadWeather();
				} catch (RuntimeException e) {
					Log.e("WeatherActivity_", "A runtime exception was thrown while executing code in a runnable", e);
				}
			}
		});
	}
}
