/*
 * Connects the share screen to Qzone through the Tencent SDK. authorize stores the openid, access
 * token and an absolute expiry time in private preferences. isAuthorized, sendShare and
 * getPlatformName later read those values back. sendShare copies the stored session into the SDK
 * before each share, so it relies on authorize having run and stored a session that has not
 * expired.
 */
package com.evrotia.app.share.qzone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrotia.app.share.ShareAgent;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.util.ArrayList;

/** QQ空间分享: signs in with QQ, keeps the session in its own preferences and shares the page. */
public final class TencentQzoneActivityAgent extends ShareAgent {
	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	private final Tencent tencent;
	private final SharedPreferences prefs;

	private TencentQzoneActivityAgent(Context context) {
		// Only an Activity context is kept, since login and sharing need an Activity; any other
		// context leaves activity as the base class set it.
		if (context instanceof Activity) {
			activity = (Activity) context;
		}
		tencent = Tencent.createInstance(QQ_APP_ID, context.getApplicationContext());
		// Preferences of their own, so logout's clear() removes only this agent's session.
		prefs = context.getSharedPreferences("QzonePrefs", Context.MODE_PRIVATE);
	}

	public static TencentQzoneActivityAgent create(Context context) {
		return new TencentQzoneActivityAgent(context);
	}

	@Override
	public void authorize(final AuthCallback callback) {
		tencent.login(activity, "get_simple_userinfo,add_share", new IUiListener() {
			@Override
			public void onComplete(Object response) {
				JSONObject json = (JSONObject) response;
				String openId = json.optString("openid");
				// expires_in is in seconds, so 7776000 received at time t stores t + 7776000000
				// ms. A missing expires_in gives 0, so the session counts as already expired.
				prefs.edit().putString("openId", openId).putString("accessToken", json.optString("access_token"))
						.putLong("expireTime", System.currentTimeMillis() + json.optLong("expires_in") * 1000).commit();
				callback.onAuthorized(openId);
			}

			@Override
			public void onError(UiError error) {
				callback.onAuthError(error.errorMessage);
			}

			@Override
			public void onCancel() {
				// A cancelled login reaches the callback as an error with an empty message.
				callback.onAuthError("");
			}
		});
	}

	@Override
	public void logout() {
		tencent.logout(activity);
		// Clearing removes the token and expiry, so isAuthorized gives false until the next login.
		prefs.edit().clear().commit();
	}

	@Override
	public boolean isAuthorized() {
		// Both a token and an expiry still in the future are required; after clear() the default 0
		// fails the time check.
		return !TextUtils.isEmpty(prefs.getString("accessToken", ""))
				&& System.currentTimeMillis() < prefs.getLong("expireTime", 0L);
	}

	/** Signing in answers at once, so no activity result is awaited. */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/** The title and link, with footer as the summary and description as the picture. */
	@Override
	public void sendShare(ShareInfo info, final ShareListener listener) {
		tencent.setOpenId(prefs.getString("openId", ""));
		// The SDK takes the remaining seconds as text; 90500 ms left gives 90, because long
		// division drops the rest.
		long secondsLeft = (prefs.getLong("expireTime", 0L) - System.currentTimeMillis()) / 1000;
		tencent.setAccessToken(prefs.getString("accessToken", ""), String.valueOf(secondsLeft));
		Bundle params = new Bundle();
		params.putString("title", info.title);
		// The link shared is taken from subtitle.
		params.putString("targetUrl", info.subtitle);
		params.putString("summary", info.footer);
		ArrayList<String> images = new ArrayList<String>();
		// An empty description leaves the list empty, so the share goes out with no picture.
		if (!TextUtils.isEmpty(info.description)) {
			images.add(info.description);
		}
		params.putStringArrayList("imageUrl", images);
		tencent.shareToQzone(activity, params, new IUiListener() {
			@Override
			public void onComplete(Object response) {
				listener.onSuccess();
			}

			@Override
			public void onError(UiError error) {
				listener.onFailure(error.errorMessage);
			}

			@Override
			public void onCancel() {
				listener.onFailure("");
			}
		});
	}

	@Override
	public String getPlatformName() {
		// Reports the stored openid, or an empty string when no one is signed in.
		return prefs.getString("openId", "");
	}
}
