/*
 * Stores a Weibo SDK access token's string and expiry time in the "app_prefs" preferences and
 * rebuilds a token from them; when nothing was saved, loadToken returns an empty token string with
 * expiry 0.
 */
package com.evrotia.app.broadcastroom.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;

public class TokenStore {

	public static void saveToken(Context context, Oauth2AccessToken authToken) {
		SharedPreferences pref = context.getSharedPreferences("app_prefs", Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("token", authToken.getToken());
		editor.putLong("expiresTime", authToken.getExpiresTime());
		// commit writes synchronously on the calling thread.
		editor.commit();
	}
	
	public static Oauth2AccessToken loadToken(Context context) {
		Oauth2AccessToken authToken = new Oauth2AccessToken();
		SharedPreferences pref = context.getSharedPreferences("app_prefs", Context.MODE_APPEND);
		authToken.setToken(pref.getString("token", ""));
		authToken.setExpiresTime(pref.getLong("expiresTime", 0));
		return authToken;
	}
	
}
