/*
 * Menu commands run against the given Activity: flipping night mode in the cached settings store,
 * opening the feedback screen, or leaving to the home screen.
 */
package com.evrotia.app.view;

import android.app.Activity;
import android.content.Intent;

import com.evrotia.app.entity.ContextSettingsManager;
import com.evrotia.app.entity.SettingsManager;
import com.evrotia.app.news.FeedbackActivity_;

public class MenuActions {

    private Activity activity;

    private ContextSettingsManager dataStore;

    public MenuActions(Activity activity) {
        this.activity = activity;
        dataStore = SettingsManager.getCachedInstance();
    }

    public void toggleSetting() {
        dataStore.setNightMode(!dataStore.isNightMode());
    }

    public void openFeedback() {
        Intent intent = new Intent(activity, FeedbackActivity_.class);
        activity.startActivity(intent);
    }

    /**
     * Starts the launcher home screen in a new task, then finishes the activity so it is removed
     * from the back stack.
     */
    public void goHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
