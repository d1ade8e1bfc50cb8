/*
 * Wraps one boolean preference key and its default. get reads with that default, getBoolean reads
 * with a caller-given one, and set saves at once through a fresh editor.
 */
package com.norsarix.util.prefs;

import android.content.SharedPreferences;

public final class BooleanPref extends PrefsField {
  private final boolean defaultValue;

  BooleanPref(SharedPreferences preferences, String key, boolean defaultValue){
    super(preferences, key);
    this.defaultValue = defaultValue;
  }

  public boolean get(){
    return getBoolean(defaultValue);
  }

  public boolean getBoolean(boolean defaultValue){
    return preferences.getBoolean(key, defaultValue);
  }

  public void set(boolean value) {
    applyEditor(edit().putBoolean(key, value));
  }

}
