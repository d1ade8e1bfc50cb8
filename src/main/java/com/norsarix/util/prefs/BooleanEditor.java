/*
 * Stages a boolean under its key in the owning PrefsEditor's editor and returns that editor so
 * writes chain.
 */
package com.norsarix.util.prefs;

public final class BooleanEditor<T extends PrefsEditor<T>> extends EditorField<T>{
  BooleanEditor(T editor, String key){
    super(editor, key);
  }

  public T putBoolean(boolean value){
    editor.getEditor().putBoolean(key, value);
    return editor;
  }

}
