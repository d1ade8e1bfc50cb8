/*
 * A settings menu that sends five buttons through one click handler. Back closes the screen, and
 * the nickname, suggestion and about buttons each open their own activity on top of it.
 */
package com.evrotia.app.broadcastroom.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evrotia.app.broadcastroom.R;

public class MoreOptionsActivity extends Activity implements View.OnClickListener {
	private Button backButton;
	private Button shareButton;
	private Button nicknameButton;
	private Button suggestionButton;
	private Button aboutButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_more);
		backButton = (Button) findViewById(R.id.more_settings_back);
		shareButton = (Button) findViewById(R.id.more_settings_share);
		nicknameButton = (Button) findViewById(R.id.more_settings_nickname);
		suggestionButton = (Button) findViewById(R.id.more_settings_suggestion);
		aboutButton = (Button) findViewById(R.id.more_settings_about);
		
		// The activity itself is the listener for all five buttons, so onClick must tell them
		// apart by view id.
		backButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		nicknameButton.setOnClickListener(this);
		suggestionButton.setOnClickListener(this);
		aboutButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each case matches an id bound in onCreate. A new button needs both a setOnClickListener
		// call there and a case here.
		switch (v.getId()) {
			case R.id.more_settings_back:
				finish();
				break;
			case R.id.more_settings_share:
				break;
			case R.id.more_settings_nickname:
				// Started on top of this screen, which stays open, so pressing back in the opened
				// screen returns here.
				startActivity(new Intent(this, NicknameSettingsActivity.class));
				break;
			case R.id.more_settings_suggestion:
				startActivity(new Intent(this, AppSuggestionActivity.class));
				break;
			case R.id.more_settings_about:
				startActivity(new Intent(this, AppAboutActivity.class));
				break;
		}
	}

}
