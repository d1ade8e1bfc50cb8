/*
 * Stages a long under its key in the owning PrefsEditor's editor and returns that editor for
 * chaining.
 */
package com.norsarix.util.prefs;

public final class LongEditor<T extends PrefsEditor<T>> extends EditorField<T>{
	LongEditor(T editor, String key) {
		super(editor, key);
	}

	public T putLong(long value){
		editor.getEditor().putLong(key, value);
		return editor;
	}
}
