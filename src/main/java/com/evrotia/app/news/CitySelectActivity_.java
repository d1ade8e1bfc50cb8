/*
 * Puts the window into full-screen mode with no title bar, then inflates the city picker layout.
 * Binding assigns the list, container and selected-city text, sends back clicks to close(), and
 * calls initData once those fields exist. On SDK levels below 5, a first back key-down is routed
 * to onBackPressed.
 */
package com.evrotia.app.news;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

public final class CitySelectActivity_ extends CityPickerActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before any content view is set, which is why this comes
		// before both super.onCreate and setContentView.
		setupWindow(savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_city);
	}

	private void setupWindow(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	private void bindViews() {
		// A missing id leaves its field null; initData below runs regardless.
		provinceList = (ListView) findViewById(R.id.listView);
		backgroundView = findViewById(R.id.container);
		selectedText = (TextView) findViewById(R.id.selectedCity);
		View view;
		view = findViewById(R.id.back);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					close();
				}
			});
		}
		// Called last so initData can use provinceList, backgroundView and selectedText.
		initData();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Every overload rebinds, so each new layout gets fresh field references and listeners.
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only while SdkVersionHelper.getSdkInt() is below 5 is the first back key-down passed to
		// onBackPressed; the event still goes on to super.onKeyDown.
		if ((com.googlecode.androidannotations.api.SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}
}
