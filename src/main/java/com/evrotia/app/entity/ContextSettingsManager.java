/*
 * Concrete settings manager bound to one Context. Its private constructor, reached through
 * create(), builds the ActivityHelper store that every inherited SettingsManager accessor reads
 * and writes.
 */
package com.evrotia.app.entity;

import android.app.Activity;
import android.content.Context;

import com.evrotia.app.common.ActivityHelper;

public final class ContextSettingsManager extends SettingsManager {

    private Context context;

    private ContextSettingsManager(Context context) {
        this.context = context;
        initStore();
    }

    public void checkActivity() {
        if (!(context instanceof Activity)) {
        }
    }

    private void initStore() {
        if (context instanceof Activity) {
        	Activity activity = (Activity) context;
        }        
       
        store = new ActivityHelper(context);
    }

    /** Whether the news list's first-use tips are still to be shown. */
    public boolean hasPendingNews() {
        return store.getSharedPreferences().getBoolean("news", true);
    }

    /**
     * Defaults to true until clearDailyNews writes false under the same key.
     */
    public boolean hasPendingDaily() {
        return store.getSharedPreferences().getBoolean("dailyNews", true);
    }

    /**
     * Returns a new instance on each call; SettingsManager.getInstance keeps the shared one.
     */
    public static ContextSettingsManager create(Context context) {
        return new ContextSettingsManager(context);
    }

}
