/*
 * Connects sharing to the Weibo SDK. authorize runs single sign-on, looks up the user's screen
 * name and saves token, expiry and name in SinaPrefs. isAuthorized, sendShare and getPlatformName
 * rebuild their state from those saved values. share only opens SinaPostActivity_ with the text
 * and image URL as extras. initWeibo must run before authorize, logout, isAuthorized, sendShare
 * and getPlatformName, which use the preferences or API object it creates.
 */
package com.evrotia.app.share.sina;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrotia.app.share.ShareAgent;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

import org.json.JSONException;
import org.json.JSONObject;

/** 新浪微博分享接口 */
public class SinaWeiboShare extends ShareAgent {
	SinaPrefs shareHelper;
	private com.weibo.sdk.android.Weibo weiboApi;
	com.weibo.sdk.android.sso.SsoHandler weiboClient = null;

	protected void initWeibo() {
		shareHelper = new SinaPrefs(activity);
		weiboApi = com.weibo.sdk.android.Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://app.example");
	}
	
	/** 微博分享授权 */
	@Override
	public void authorize(final AuthCallback listener) {
		WeiboAuthListener wal = new WeiboAuthListener() {
			@Override
			public void onComplete(Bundle values) {
				// uid must be a decimal string; otherwise Long.parseLong throws
				// NumberFormatException inside this callback.
				final long uid = Long.parseLong(values.getString("uid"));
				final Oauth2AccessToken token = new Oauth2AccessToken();
				token.setToken(values.getString("access_token"));
				token.setExpiresIn(values.getString("expires_in"));
				com.weibo.sdk.android.api.UsersAPI api = new com.weibo.sdk.android.api.UsersAPI(token);
				api.show(uid, new com.weibo.sdk.android.net.RequestListener() {
					@Override
					public void onComplete(String response) {
						String name = null;
						try {
							JSONObject json = new JSONObject(response);
							name = json.getString("screen_name");
						} catch (JSONException e) {
							// If the response is not JSON or lacks screen_name, the uid becomes
							// the stored name; uid 12345 stores "12345".
							name = String.valueOf(uid);
						}
						// All three values are written in one chained edit before the listener is
						// told of success.
						shareHelper.edit().accessTokenField().putString(token.getToken())
							.expireTimeField().putLong(token.getExpiresTime())
							.nameField().putString(name).apply();
						listener.onAuthorized(name);
					}
					@Override
					public void onError(WeiboException error) {
						listener.onAuthError(error.getMessage());
					}
				});
			}
			@Override
			public void onWeiboException(WeiboException error) {
				listener.onAuthError(error.getMessage());
			}
			@Override
			public void onError(WeiboDialogError error) {
				listener.onAuthError(error.getMessage());
			}
			@Override
			public void onCancel() {
				// Cancel is reported as an auth error with an empty message.
				listener.onAuthError("");
			}
		};
		// Kept in a field so onActivityResult can pass the SSO result back to this handler.
		weiboClient = new com.weibo.sdk.android.sso.SsoHandler(activity, weiboApi);
		weiboClient.authorize(wal);
	}

	@Override
	public void logout() {
		shareHelper.clear();
	}

	@Override
	public boolean isAuthorized() {
		Oauth2AccessToken token = buildToken();
		// Judged only from stored values; with nothing saved, the token is an empty string and the
		// expiry time is 0.
		return token.isSessionValid();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (weiboClient != null) {
			// Does nothing until authorize has created the SSO handler.
			weiboClient.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void sendShare(ShareInfo shareInfo, final ShareListener listener) {
		Oauth2AccessToken token = buildToken();
		com.weibo.sdk.android.api.StatusesAPI api = new com.weibo.sdk.android.api.StatusesAPI(token);
		com.weibo.sdk.android.net.RequestListener rl = new com.weibo.sdk.android.net.RequestListener() {
			@Override
			public void onComplete(String response) {
				listener.onSuccess();
			}
			@Override
			public void onError(WeiboException error) {
				listener.onFailure(error.getMessage());
			}

		};
		// description is treated as an image URL. When it is empty, a text-only status is posted;
		// otherwise the text is posted together with that URL.
		if (TextUtils.isEmpty(shareInfo.description)) {
			api.update(shareInfo.text, "", "", rl);
		} else {
			api.uploadUrlText(shareInfo.text, shareInfo.description, "", "", rl);
		}
	}

	@Override
	public void share(ShareInfo shareInfo, ShareListener listener) {
		Intent intent = new Intent(activity, 
				SinaPostActivity_.class);
		intent.putExtra("text", shareInfo.text);
		// These keys match the ones SinaPostActivity_ reads in loadIntentExtras.
		intent.putExtra("imageUrl", shareInfo.description);
		activity.startActivity(intent);
	}
	
	private Oauth2AccessToken buildToken() {
		Oauth2AccessToken token = new Oauth2AccessToken();
		// These defaults match those in SinaPrefs, so an unsaved session yields an empty token
		// with expiry 0.
		token.setToken(shareHelper.getAccessToken().getString(""));
		token.setExpiresTime(shareHelper.getExpireTime().getLong(0L));
		return token;
	}

	@Override
	public String getPlatformName() {
		// Returns the saved screen name or uid fallback, and an empty string before any
		// authorization.
		return shareHelper.getName().getString("");
	}

}
