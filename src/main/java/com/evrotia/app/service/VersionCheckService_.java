/*
 * Subclass of UpdateService that moves two overridden methods onto other threads and calls the
 * superclass version from there. showUpdateDialog is posted to the handler's looper, and
 * notifyCheckResult runs through BackgroundExecutor. Each wrapper logs a RuntimeException instead
 * of letting it propagate, and both return before the work runs.
 */
package com.evrotia.app.service;

import android.os.Handler;
import android.util.Log;

public final class VersionCheckService_ extends UpdateService {

    private Handler handler = new Handler();

    private void init() {
    }

    @Override
    public void onCreate() {
        init();
        super.onCreate();
    }

    @Override
    public void showUpdateDialog(final boolean isDownloaded) {
        Handler handler = this.handler;
        // isDownloaded is captured as final, so the posted runnable uses the value from the time
        // of the call.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    VersionCheckService_.super.showUpdateDialog(isDownloaded);
                } catch (RuntimeException e) {
                    Log.e("VersionCheckService_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void notifyCheckResult() {
        // Returns at once, and the check result is sent from a background thread.
        com.googlecode.androidannotations.api.BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    VersionCheckService_.super.notifyCheckResult();
                } catch (RuntimeException e) {
                    Log.e("VersionCheckService_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }
}
