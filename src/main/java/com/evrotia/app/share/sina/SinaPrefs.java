/*
 * Wraps a private SharedPreferences file holding the Weibo access token, its expiry time and the
 * account's display name, with typed read accessors and a chained editor for writes. The file name
 * comes from the class of the Context passed in, so contexts of different classes read and write
 * separate files.
 */
package com.evrotia.app.share.sina;

import android.content.Context;
import android.content.SharedPreferences;

import com.norsarix.util.prefs.PrefsEditor;
import com.norsarix.util.prefs.LongEditor;
import com.norsarix.util.prefs.LongPref;
import com.norsarix.util.prefs.PrefsHolder;
import com.norsarix.util.prefs.StringEditor;
import com.norsarix.util.prefs.StringPref;

public final class SinaPrefs extends PrefsHolder {
	public SinaPrefs(Context context) {
		super(context.getSharedPreferences(getPrefsName(context) + "_" + "SinaWeiboPrefs", Context.MODE_PRIVATE));
	}

	/**
	 * Strips the app package prefix from the context's class name. Example: package "a.b" and
	 * class "a.b.Main" give "Main", so the file is "Main_SinaWeiboPrefs". Class "a.bc.Main" passes
	 * startsWith, but the character after the prefix is 'c', not '.', so the full name is kept.
	 */
	private static String getPrefsName(Context context) {
		String packageName = context.getPackageName();
		String className = context.getClass().getName();
		int packageLen = packageName.length();
		if (!className.startsWith(packageName) 
				|| className.length() <= packageLen 
				|| className.charAt(packageLen) != '.') 
		{
			return className;
		}
		return className.substring(packageLen + 1);
	}
	
	public SinaPrefsEditor edit() {
		return new SinaPrefsEditor(getPreferences());
	}
	
	public StringPref getAccessToken() {
		// The empty string is the value returned when no token was stored.
		return stringPref("accessToken", "");
	}
	
	public LongPref getExpireTime() {
		// Expiry defaults to 0 when nothing is stored.
		return longPref("expireTime", 0L);
	}
	
	public StringPref getName() {
		return stringPref("name", "");
	}
	
	public static final class SinaPrefsEditor extends PrefsEditor<SinaPrefsEditor> {
		SinaPrefsEditor(SharedPreferences preferences) {
			super(preferences);
		}
		
		public StringEditor<SinaPrefsEditor> accessTokenField() {
			return stringEditor("accessToken");
		}
		
		public LongEditor<SinaPrefsEditor> expireTimeField() {
			return longEditor("expireTime");
		}
		
		public StringEditor<SinaPrefsEditor> nameField() {
			return stringEditor("name");
		}
	}
}
