/*
 * Base for single-key preference wrappers, holding the preferences and key. A subclass gets a new
 * editor from edit, stages one value, and passes it to applyEditor, which applies or commits it.
 */
package com.norsarix.util.prefs;

import android.content.SharedPreferences;

public abstract class PrefsField {

  protected final SharedPreferences preferences;
  protected final String key;

  public PrefsField(SharedPreferences preferences, String key){
    this.preferences = preferences;
    this.key = key;
  }

  protected SharedPreferences.Editor edit(){
    return preferences.edit();
  }

  protected final void applyEditor(SharedPreferences.Editor editor){
    EditorCompat.applyOrCommit(editor);
  }
}
