/*
 * Declares a pair of no-argument hooks for the start and stop of a lifecycle.
 */
package com.evrotia.app.data;

public interface LifecycleListener {
    void onStart();

    void onStop();
}
