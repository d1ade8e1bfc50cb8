/*
 * Wraps one int preference key with a stored default. Reads fall back to that default or a given
 * one, and each set opens a new editor and saves at once.
 */
package com.norsarix.util.prefs;

import android.content.SharedPreferences;

public final class IntPref extends PrefsField{
	private final int defaultValue;
	IntPref(SharedPreferences preferences, String key, int defaultValue){
		super(preferences, key);
		this.defaultValue = defaultValue;
	}

	public int get(){
		return getInt(defaultValue);
	}

	public int getInt(int defaultValue){
		return preferences.getInt(key, defaultValue);
	}

	public void set(int value){
		applyEditor(edit().putInt(key, value));
	}

}
