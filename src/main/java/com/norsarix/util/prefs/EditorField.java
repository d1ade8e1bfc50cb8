/*
 * Base for the typed editor helpers, holding the owning PrefsEditor and the key they write.
 */
package com.norsarix.util.prefs;

public abstract class EditorField<T extends PrefsEditor<T>>{

	protected final T editor;
	protected final String key;

	public EditorField(T editor, String key){
		this.editor = editor;
		this.key = key;
	}
}
