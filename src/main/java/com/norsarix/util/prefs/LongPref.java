/*
 * Wraps one long preference key. getLong reads it with a fallback passed by the caller, while the
 * default given at construction is kept in a field.
 */
package com.norsarix.util.prefs;

import android.content.SharedPreferences;

public final class LongPref extends PrefsField{

	private final long defaultValue;
	LongPref(SharedPreferences preferences, String key, long defaultValue){
		super(preferences, key);
		this.defaultValue = defaultValue;
	}

	public long getLong(long defaultValue){
		return preferences.getLong(key, defaultValue);
	}
}
