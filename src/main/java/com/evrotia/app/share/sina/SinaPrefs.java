package com.evrotia.app.share.sina;

import android.content.Context;
import android.content.SharedPreferences;

import com.norsarix.util.prefs.e;
import com.norsarix.util.prefs.g;
import com.norsarix.util.prefs.h;
import com.norsarix.util.prefs.j;
import com.norsarix.util.prefs.k;
import com.norsarix.util.prefs.l;

/**
 * The file name is the context class name, relative to the package when it lies inside it, plus
 * "_SinaWeiboPrefs". So each context class gets its own token store.
 */
public final class SinaPrefs extends j {
	public SinaPrefs(Context context) {
		super(context.getSharedPreferences(getPrefsName(context) + "_" + "SinaWeiboPrefs", Context.MODE_PRIVATE));
	}

	/**
	 * In package "com.x", class "com.x.ui.Main" gives "ui.Main". Class "com.xy.Main" also starts
	 * with "com.x", but the next char is not '.', so the full name is kept.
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
		return new SinaPrefsEditor(a());
	}
	
	public l getAccessToken() {
		return a("accessToken", "");
	}
	
	public h getExpireTime() {
		return a("expireTime", 0L);
	}
	
	public l getName2() {
		return a("name", "");
	}
	
	/**
	 * Editor keys must match the getter keys: accessToken, expireTime, name.
	 */
	public static final class SinaPrefsEditor extends e<SinaPrefsEditor> {
		SinaPrefsEditor(SharedPreferences preferences) {
			super(preferences);
		}
		
		public k<SinaPrefsEditor> self() {
			return a("accessToken");
		}
		
		public g<SinaPrefsEditor> expireTimeField() {
			return c("expireTime");
		}
		
		public k<SinaPrefsEditor> nameField() {
			return a("name");
		}
	}
}
