package com.evrotia.app.broadcastroom.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.h.a.a.a_2;

public class TokenStore {

	/**
	 * commit writes synchronously. The keys must match the ones loadToken reads.
	 */
	public static void saveToken(Context context, a_2 authToken) {
		SharedPreferences pref = context.getSharedPreferences("app_prefs", Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("token", authToken.b());
		editor.putLong("expiresTime", authToken.d());
		editor.commit();
	}
	
	public static a_2 loadToken(Context context) {
		a_2 authToken = new a_2();
		SharedPreferences pref = context.getSharedPreferences("app_prefs", Context.MODE_APPEND);
		// If nothing was saved, the token is "" and the expiry is 0.
		authToken.c(pref.getString("token", ""));
		authToken.a(pref.getLong("expiresTime", 0));
		return authToken;
	}
	
}
