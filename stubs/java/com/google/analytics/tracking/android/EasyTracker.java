package com.google.analytics.tracking.android;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for Google Analytics v2's EasyTracker (not served by any registry): the app's calls
 * (activityStart/activityStop, getTracker) run, and each one is written to the log instead of
 * being sent to an analytics service.
 */
public class EasyTracker {

    private static final EasyTracker INSTANCE = new EasyTracker();
    private static final Tracker TRACKER = new Tracker();

    private int activeActivities;

    public static EasyTracker getInstance() {
        return INSTANCE;
    }

    public static Tracker getTracker() {
        return TRACKER;
    }

    public synchronized void activityStart(Activity activity) {
        activeActivities++;
        Log.i("EasyTracker", "start " + activity.getClass().getName() + ", active " + activeActivities);
    }

    public synchronized void activityStop(Activity activity) {
        activeActivities--;
        Log.i("EasyTracker", "stop " + activity.getClass().getName() + ", active " + activeActivities);
    }
}
