/*
 * Stages a string under its key in the owning PrefsEditor's editor and returns that editor so
 * writes chain.
 */
package com.norsarix.util.prefs;

public final class StringEditor<T extends PrefsEditor<T>> extends EditorField<T>{

	StringEditor(T editor, String key){
		super(editor, key);
	}

	public T putString(String value){
		editor.getEditor().putString(key, value);
		return editor;
	}
}
