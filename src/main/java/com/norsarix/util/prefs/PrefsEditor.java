/*
 * Batches several preference writes on one SharedPreferences.Editor created at construction.
 * Subclasses hand out typed editors bound to a key. Each put stages a value and returns the
 * subclass, so writes chain. Nothing is saved until apply is called.
 */
package com.norsarix.util.prefs;

import android.content.SharedPreferences;

public abstract class PrefsEditor<T extends PrefsEditor<T>> {

	private final SharedPreferences.Editor editor;

	public PrefsEditor(SharedPreferences preferences) {
		editor = preferences.edit();
	}

	protected SharedPreferences.Editor getEditor() {
		return editor;
	}

	public final void apply() {
		EditorCompat.applyOrCommit(editor);
	}

	protected StringEditor<T> stringEditor(String key) {
		return new StringEditor<T>(self(), key);
	}

	protected BooleanEditor<T> booleanEditor(String key) {
		return new BooleanEditor<T>(self(), key);
	}

	protected LongEditor<T> longEditor(String key){
		return new LongEditor<T>(self(), key);
	}

	@SuppressWarnings("unchecked")
	private T self() {
		return (T) this;
	}

}
