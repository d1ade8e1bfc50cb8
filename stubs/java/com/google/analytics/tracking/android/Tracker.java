package com.google.analytics.tracking.android;

import android.util.Log;

/**
 * Stand-in for Google Analytics v2's Tracker: sendEvent writes the event to the log.
 */
public class Tracker {

    public void sendEvent(String category, String action, String label, Long value) {
        Log.i("Tracker", category + "/" + action + "/" + label + "=" + value);
    }
}
