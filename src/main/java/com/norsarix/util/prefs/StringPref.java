/*
 * Wraps one string preference key and its default. get and getString read it with a fallback, and
 * set writes the value and saves it through a fresh editor on each call.
 */
package com.norsarix.util.prefs;

import android.content.SharedPreferences;

public final class StringPref extends PrefsField{
	private final String defaultValue;

	StringPref(SharedPreferences preferences, String key, String defaultValue){
		super(preferences, key);
		this.defaultValue = defaultValue;
	}

	public String get(){
		return getString(defaultValue);
	}

	public String getString(String defaultValue){
		return preferences.getString(key, defaultValue);
	}

	public void set(String value){
		applyEditor(edit().putString(key, value));
	}
}
