/*
 * Each reader method wraps one key of the SharedPreferences that the constructor opens, and the
 * returned field yields its default while that key is unset. Writes of the two editor keys go
 * through edit(), whose field setters return the editor so several can be chained before one
 * apply().
 */
package com.evrotia.app.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.googlecode.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import com.googlecode.androidannotations.api.sharedpreferences.BooleanPrefField;
import com.googlecode.androidannotations.api.sharedpreferences.EditorHelper;
import com.googlecode.androidannotations.api.sharedpreferences.IntPrefField;
import com.googlecode.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import com.googlecode.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * The app's settings, kept in the private "NewsPrefs" file, each field with its default. The
 * night-mode key is the "isNight" that the activities listen for; keys starting with "daily" are
 * those the push service reacts to.
 */
public final class ActivityHelper extends SharedPreferencesHelper {

    /**
     * Android hands back one SharedPreferences per file name, so every instance reads and writes
     * the same store.
     */
    public ActivityHelper(Context context) {
        super(context.getSharedPreferences("NewsPrefs", Context.MODE_PRIVATE));
    }

    public ActivityHelperEditor edit() {
        return new ActivityHelperEditor(getSharedPreferences());
    }

    public BooleanPrefField autoUpdate() {
        return booleanField("autoUpdate", false);
    }

    public StringPrefField city() {
        return stringField("city", "北京");
    }

    public IntPrefField displayMode() {
        // The default of 1 is the value of DisplayMode.NORMAL.
        return intField("displayMode", 1);
    }

    public BooleanPrefField fontLarge() {
        return booleanField("fontLarge", false);
    }

    public StringPrefField lastUpdate() {
        return stringField("lastUpdate", "");
    }

    public StringPrefField names() {
        return stringField("names", "");
    }

    public BooleanPrefField nightMode() {
        // The stored key differs from the method name; change listeners compare against "isNight".
        return booleanField("isNight", false);
    }

    public BooleanPrefField notifyEnabled() {
        // Stored under "dailyNotify" and on by default.
        return booleanField("dailyNotify", true);
    }

    public BooleanPrefField refreshOnWifi() {
        return booleanField("refreshOnWifi", true);
    }

    public BooleanPrefField soundEnabled() {
        return booleanField("soundEnabled", false);
    }

    public StringPrefField version() {
        return stringField("version", "");
    }

    public BooleanPrefField vibrate() {
        return booleanField("vibrate", true);
    }

    /**
     * Self-typed, so each field setter returns this editor for the next call.
     */
    public static final class ActivityHelperEditor extends EditorHelper<ActivityHelperEditor> {

        ActivityHelperEditor(SharedPreferences preferences) {
            super(preferences);
        }

        public BooleanPrefEditorField<ActivityHelperEditor> dailyNews() {
            return booleanField("dailyNews");
        }

        public BooleanPrefEditorField<ActivityHelperEditor> news() {
            return booleanField("news");
        }
    }
}
