/*
 * Base for a group of preference fields over one SharedPreferences instance. Subclasses call the
 * factory methods to build a typed field bound to a key and default. Each call makes a new
 * wrapper, so fields are usually kept in members. clear removes every key in these preferences and
 * saves right away.
 */
package com.norsarix.util.prefs;

import android.content.SharedPreferences;

public abstract class PrefsHolder {
	private final SharedPreferences preferences;
	
	public PrefsHolder(SharedPreferences preferences) {
		this.preferences = preferences;
	}
	
	public final SharedPreferences getPreferences() {
		return preferences;
	}

	public final void clear(){
		EditorCompat.applyOrCommit(preferences.edit().clear());
	}


  protected IntPref intPref(String key, int defaultValue) {
	  return new IntPref(preferences, key, defaultValue);
  }

	protected StringPref stringPref(String key, String defaultValue) {
		return new StringPref(preferences, key, defaultValue);
	}

	protected BooleanPref booleanPref(String key, boolean defaultValue){
		return (new BooleanPref(preferences, key, defaultValue));
	}

	protected LongPref longPref(String key, long defaultValue){
		return (new LongPref(preferences, key, defaultValue));
	}
}
