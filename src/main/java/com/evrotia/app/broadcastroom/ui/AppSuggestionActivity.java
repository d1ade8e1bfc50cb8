/*
 * Shows the complaints and suggestions screen, which has a back button and a submit button that
 * both use this activity as their click listener; back finishes the activity and returns to the
 * previous screen.
 */
package com.evrotia.app.broadcastroom.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evrotia.app.broadcastroom.R;

/**
 * 投诉与建议
 *
 */
public class AppSuggestionActivity extends Activity implements View.OnClickListener {
	private Button backButton;
	private Button submitButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggestion);
		
		backButton = (Button)findViewById(R.id.suggestion_back);
		submitButton = (Button)findViewById(R.id.suggestion_submit);
		
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatch is by view id, so both buttons share this one handler, and any other view id
		// that reaches it is ignored.
		switch (v.getId()) {
		case R.id.suggestion_back://返回
			finish();
			break;
		case R.id.suggestion_submit://提交
			break;
		default:
			break;
		}
	}
}
