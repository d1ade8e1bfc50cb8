/*
 * Logs the user in or registers an account by sending a name and password as an HTTP form post.
 * Each button tap sets loginMode and starts a new LoginTask. The task posts on a background
 * thread, parses the JSON reply on the UI thread and hands a code and text to the activity's
 * Handler. On success the name and password are stored in the "app_prefs" preferences that
 * LoginSuccessActivity reads, and the Handler opens that screen.
 */
package com.evrotia.app.broadcastroom.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evrotia.app.broadcastroom.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginSettingsActivity extends Activity {
	private Button backButton;
	private Button loginButton;
	private Button registerButton;
	private EditText nameInput;
	private EditText passwdInput;
	private boolean loginMode = true;
	private Handler handler;
	
	public LoginSettingsActivity() {
		final Activity activity = this;
		// Every message shows a toast. Only 256 also opens the success screen and closes this one,
		// so after a failure the form stays open for another try.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Messages mentioning a captcha are shown as a "too many attempts" hint
				Toast.makeText(activity, ((String) msg.obj).contains("验证码") ? "操作过于频繁，请稍后再试！" : (String) msg.obj, Toast.LENGTH_SHORT).show();
				// 256 = success, 512 = failure
				switch (msg.what) {
					case 256:
						Intent intent = new Intent(activity, LoginSuccessActivity.class);
						startActivity(intent);
						finish();
						break;
				}
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_login);
		
		backButton = (Button) findViewById(R.id.login_settings_back);
		loginButton = (Button) findViewById(R.id.login_with_3g);
		registerButton = (Button) findViewById(R.id.register_with_3g);
		nameInput = (EditText) findViewById(R.id.login_name_input);
		passwdInput = (EditText) findViewById(R.id.login_passwd_input);
		
		final Activity activity = this;
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginMode = true;
				// The arguments follow the order postRequest reads them: address, name key,
				// password key, typed name, typed password.
				new LoginTask().execute("http://accounts.example/i/user/login", "user_name", "user_passwd", nameInput.getText().toString(), passwdInput.getText().toString());
			}
		});
		
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginMode = false;
				new LoginTask().execute("http://accounts.example/i/login/reg", "FT_USER_ACCOUNT", "FT_USER_PASS", nameInput.getText().toString(), passwdInput.getText().toString());
			}
		});
	}
	
	private class LoginTask extends AsyncTask<String, Void, String> {
		private String account;
		private String passwd;
		/**
		 * Copied when the task is built, so tapping the other button while this request runs does
		 * not change how this reply is read.
		 */
		private final boolean loginMode = LoginSettingsActivity.this.loginMode;

		@Override
		protected String doInBackground(String... params) {
			return postRequest(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResponse(result);
		}

		// params: url, account key, password key, account, password
		protected String postRequest(String... params) {
			// Runs on the background thread. Returns the reply body, or null after any caught
			// exception; handleResponse reports null as a general failure.
			HttpPost request = new HttpPost(params[0]);
			List<NameValuePair> paramDatas = new ArrayList<NameValuePair>();
			account = params[3];
			passwd = params[4];
			paramDatas.add(new BasicNameValuePair(params[1], params[3]));
			paramDatas.add(new BasicNameValuePair(params[2], params[4]));
			HttpClient client = new DefaultHttpClient();
			try {
				request.setEntity(new UrlEncodedFormEntity(paramDatas, "UTF-8"));
				HttpResponse response = client.execute(request);
				return EntityUtils.toString(response.getEntity());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Also runs after the body has been read on the success path, so each task shuts
				// down its own client.
				client.getConnectionManager().shutdown();
			}
			
			return null;
		}
		
		protected void handleResponse(String response) {
			// Runs on the UI thread. A reply that is not a JSON object, or that lacks the field
			// read below, lands in the JSONException branch with the generic text.
			if (response != null) {
				try {
					JSONObject resultJson = new JSONObject(response);
					if (loginMode) {
						// A successful login response echoes the account name; a failed one carries
						// "message", which may repeat the name too
						if (!account.isEmpty() && response.contains(account) && !resultJson.has("message")) {
							saveCredentials(account, passwd);
							handler.obtainMessage(256, "登陆成功").sendToTarget();
						} else {
							// Throws when a failure reply has no "message" key, which gives the
							// generic text instead.
							handler.obtainMessage(512, resultJson.getString("message")).sendToTarget();
						}
					} else {
						if (resultJson.getString("msg").contains("注册成功")) {
							saveCredentials(account, passwd);
							handler.obtainMessage(256, "注册成功").sendToTarget();
						} else {
							// Keeps the text after the first colon, so "code:taken" gives "taken".
							// With no colon, indexOf returns -1, so the whole message is kept.
							handler.obtainMessage(512, resultJson.getString("msg").substring(resultJson.getString("msg").indexOf(":") + 1)).sendToTarget();
						}
					}
				} catch (JSONException e) {
					handler.obtainMessage(512, "抱歉，操作遇到点问题，请稍后再试！").sendToTarget();
					e.printStackTrace();
				}
			} else {
				handler.obtainMessage(512, "抱歉，操作遇到点问题，请稍后再试！").sendToTarget();
			}
		}
		
		private void saveCredentials(String name, String password) {
			SharedPreferences.Editor editor = getSharedPreferences("app_prefs", MODE_PRIVATE).edit();
			editor.putString("user_name", name);
			editor.putString("user_passwd", password);
			// commit is synchronous, so the values are stored before the Handler message is sent
			// and before LoginSuccessActivity reads them.
			editor.commit();
		}
	}
}
