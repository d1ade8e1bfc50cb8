package com.google.a.a.a;

/**
 * Stand-in for Google Analytics v2's internal Log class (short name used by A): h writes a
 * warning.
 */
class w {
    static void h(String message) {
        android.util.Log.w("GAV2", message);
    }
}
