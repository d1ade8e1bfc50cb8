/*
 * Settings screen that, once its layout is set, binds the root layout and the settings content
 * view, makes the back view call exit, and then calls registerHelper. Every setContentView
 * overload runs the same binding, so registerHelper always sees the fields from the latest layout.
 */
package com.evrotia.app.news;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.evrotia.app.view.SettingsView;

public final class SettingsActivity_ extends com.evrotia.app.news.NewsBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		restoreState(savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
	}

	/**
	 * Empty; the saved bundle is only passed to the parent.
	 */
	private void restoreState(Bundle savedInstanceState) {
	}

	private void initViews() {
		rootLayout = ((RelativeLayout) findViewById(R.id.root));
		viewHelper = ((SettingsView) findViewById(R.id.settingsContent));
		{
			View view = findViewById(R.id.back);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SettingsActivity_.this.exit();
					}
				});
			}
		}
		// Runs after rootLayout and viewHelper are assigned, so it sees either the found views or
		// null if the layout lacks them.
		registerHelper();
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
}
