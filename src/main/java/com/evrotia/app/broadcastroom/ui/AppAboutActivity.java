/*
 * Shows the about screen from the activity_settings_about layout; its single back button uses this
 * activity as its click listener, and tapping it finishes the activity to return to the previous
 * screen.
 */
package com.evrotia.app.broadcastroom.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evrotia.app.broadcastroom.R;

/**
 * 关于我们
 *
 */
public class AppAboutActivity extends Activity implements View.OnClickListener{
	private Button backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_about);
		
		backButton = (Button)findViewById(R.id.about_settings_back);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_settings_back://返回
			finish();
			break;

		default:
			break;
		}
	}
}
