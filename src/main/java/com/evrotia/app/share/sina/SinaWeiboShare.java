package com.evrotia.app.share.sina;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.h.a.a.a_2;
import com.h.a.a.d_2;
import com.h.a.a.f;
import com.h.a.a.g;
import com.evrotia.app.share.ShareAgent;

import org.json.JSONException;
import org.json.JSONObject;

/** 新浪微博分享接口 */
public class SinaWeiboShare extends ShareAgent {
	SinaPrefs shareHelper;
	private com.h.a.a.c_2 weiboApi;
	com.h.a.a.c.a_2 weiboClient = null;

	/**
	 * logout, isAuthorized, sendShare and getPlatformName all use shareHelper, so this must run
	 * before any of them.
	 */
	protected void initWeibo() {
		shareHelper = new SinaPrefs(activity);
		weiboApi = com.h.a.a.c_2.a("YOUR_WEIBO_APP_KEY", "http://app.example");
	}
	
	/** 微博分享授权 */
	@Override
	public void authorize(final AuthCallback listener) {
		// Long.parseLong throws NumberFormatException if "uid" is missing or not numeric. If the
		// user lookup response has no readable screen_name, the uid as text becomes the stored
		// name. The token, expiry and name are saved before onAuthorized is called.
		d_2 wal = new d_2() {
			@Override
			public void a(Bundle values) {
				final long uid = Long.parseLong(values.getString("uid"));
				final a_2 token = new a_2();
				token.c(values.getString("access_token"));
				token.b(values.getString("expires_in"));
				com.h.a.a.a.b_2 api = new com.h.a.a.a.b_2(token);
				api.a(uid, new com.h.a.a.b.d() {
					@Override
					public void a(String response) {
						String name = null;
						try {
							JSONObject json = new JSONObject(response);
							name = json.getString("screen_name");
						} catch (JSONException e) {
							name = String.valueOf(uid);
						}
						shareHelper.edit().self().a(token.b())
							.expireTimeField().a(token.d())
							.nameField().a(name).b();
						listener.onAuthorized(name);
					}
					@Override
					public void a(g error) {
						listener.onAuthError(error.getMessage());
					}
				});
			}
			@Override
			public void a(g error) {
				listener.onAuthError(error.getMessage());
			}
			@Override
			public void a(f error) {
				listener.onAuthError(error.getMessage());
			}
			@Override
			public void a() {
				// Reported to the listener as an auth error with an empty message.
				listener.onAuthError("");
			}
		};
		// Kept so onActivityResult can forward results. It stays null until authorize is called.
		weiboClient = new com.h.a.a.c.a_2(activity, weiboApi);
		weiboClient.a(wal);
	}

	@Override
	public void logout() {
		shareHelper.b();
	}

	@Override
	public boolean isAuthorized() {
		a_2 token = buildToken();
		return token.a();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (weiboClient != null) {
			weiboClient.a(requestCode, resultCode, data);
		}
	}

	@Override
	public void sendShare(ShareInfo shareInfo, final ShareListener listener) {
		a_2 token = buildToken();
		com.h.a.a.a.a_2 api = new com.h.a.a.a.a_2(token);
		com.h.a.a.b.d rl = new com.h.a.a.b.d() {
			@Override
			public void a(String response) {
				listener.onSuccess();
			}
			@Override
			public void a(g error) {
				listener.onFailure(error.getMessage());
			}

		};
		// An empty or null description uses the call without an image URL. Otherwise the URL is
		// passed as the second argument.
		if (TextUtils.isEmpty(shareInfo.description)) {
			api.a(shareInfo.text, "", "", rl);
		} else {
			api.a(shareInfo.text, shareInfo.description, "", "", rl);
		}
	}

	/**
	 * The listener is not used here. SinaPostActivity_ does the sending once the user submits.
	 */
	@Override
	public void share(ShareInfo shareInfo, ShareListener listener) {
		Intent intent = new Intent(activity, 
				SinaPostActivity_.class);
		intent.putExtra("text", shareInfo.text);
		intent.putExtra("imageUrl", shareInfo.description);
		activity.startActivity(intent);
	}
	
	/**
	 * Rebuilt from prefs on each call. A token or expiry that was never saved reads as "" and 0.
	 */
	private a_2 buildToken() {
		a_2 token = new a_2();
		token.c(shareHelper.getAccessToken().a(""));
		token.a(shareHelper.getExpireTime().a(0L));
		return token;
	}

	@Override
	public String getPlatformName() {
		// Returns the saved screen name, or the uid text, or "" when nothing is stored.
		return shareHelper.getName2().a("");
	}

}
