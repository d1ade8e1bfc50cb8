package com.google.analytics.tracking.android;

/**
 * Stand-in for Google Analytics v2's Log class (used by ParameterLoaderImpl): w writes a warning.
 */
class Log {
    static void w(String message) {
        android.util.Log.w("GAV2", message);
    }
}
