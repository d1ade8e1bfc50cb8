package com.norsarix.util.prefs;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

abstract class EditorCompat {

  /**
   * Looked up once when the class loads. Null means every save uses commit().
   */
  private static final Method applyMethod = findApplyMethod();

  private static Method findApplyMethod() {
    // Look up the apply method at runtime. If not available, use the commit method instead.
    try {
      return SharedPreferences.Editor.class.getMethod("apply");
    } catch (NoSuchMethodException e) {
      // Ignore -- fall back to commit().
    }
    return null;
  }

  public static void applyOrCommit(SharedPreferences.Editor editor){
    if (applyMethod != null) {
      try {
        // apply() writes to disk in the background; if invoking it fails, commit() below saves
        // synchronously instead.
        applyMethod.invoke(editor);
        return;
      } catch (InvocationTargetException e) {
        // Fall through to commit()
      } catch (IllegalAccessException e) {
        // Fall through to commit()
      }
    }
    editor.commit();
  }
}
