/*
 * Shows the name saved under "user_name" in "app_prefs", or a blank name when none is saved.
 * Logout blanks the saved name and password and closes the screen, while back only closes it.
 */
package com.evrotia.app.broadcastroom.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.app.broadcastroom.R;

public class LoginSuccessActivity extends Activity {
	private ImageView headImage;
	private TextView nameText;
	private Button logoutButton;
	private Button backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_infos);
		headImage = (ImageView) findViewById(R.id.account_info_head);
		nameText = (TextView) findViewById(R.id.account_info_name);
		logoutButton = (Button) findViewById(R.id.account_info_logout);
		backButton = (Button) findViewById(R.id.account_infos_back);
		
		// Read once in onCreate, so later changes to the preferences appear only when the screen
		// is opened again.
		nameText.setText(getSharedPreferences("app_prefs", MODE_PRIVATE).getString("user_name", ""));
		
		final Activity activity = this;

		logoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = activity.getSharedPreferences("app_prefs", MODE_PRIVATE).edit();
				// The keys stay in place but hold empty strings, so the next time this screen
				// opens it shows a blank name.
				editor.putString("user_name", "");
				editor.putString("user_passwd", "");
				editor.commit();
				activity.finish();
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

}
