/*
 * Keeps one string value in the private "sp_userinfo" preferences file.
 */
package com.jb.ggbook.mini;

import android.content.Context;
import android.content.SharedPreferences;

public class UserInfoStore {
	SharedPreferences prefs = null;

	private static final String USER_DATA_GGNUM = "user_data_GGNUM";

	public UserInfoStore(Context context) {
		prefs = context.getSharedPreferences("sp_userinfo",
				Context.MODE_PRIVATE);
	}

	public String getGgNum() {
		// Returns the empty string when nothing has been saved.
		return prefs.getString(USER_DATA_GGNUM, "");
	}

	public void setGgNum(String ggNum) {
		// commit writes synchronously on the calling thread.
		prefs.edit().putString(USER_DATA_GGNUM, ggNum).commit();
	}

}
