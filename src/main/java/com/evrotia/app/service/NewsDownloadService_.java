/*
 * Subclass of OfflineNewsService that reroutes four overridden methods onto other threads.
 * waitForCompletion runs on the handler's looper 10 seconds after the call, showFinishedToast is
 * posted to that same looper, and saveNewsItems and saveNews run through BackgroundExecutor. Each
 * wrapper calls the superclass version and logs a RuntimeException rather than letting it
 * propagate, so callers never see those failures and return before the work is done.
 */
package com.evrotia.app.service;

import android.app.NotificationManager;
import android.os.Handler;
import android.util.Log;

import com.evrotia.app.db.News;

import java.util.ArrayList;

public final class NewsDownloadService_ extends OfflineNewsService {

    /**
     * A Handler built during field initialisation binds to the looper of the thread that
     * constructs the service.
     */
    private Handler handler = new Handler();

    // 获取通知服务
    private void initNotificationManager(){
        // notificationManager is an inherited field, filled here from the system notification
        // service.
        notificationManager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
    }

    @Override
    public void onCreate() {
        // It is set before super.onCreate, so superclass code that runs during onCreate already
        // has the manager.
        initNotificationManager();
        super.onCreate();
    }

    @Override
    public void waitForCompletion() {
        Handler postHandler = handler;
        // The call returns immediately, and the superclass version runs 10000 ms later on the
        // handler's thread.
        postHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    NewsDownloadService_.super.waitForCompletion();
                } catch (RuntimeException e) {
                    Log.e("NewsDownloadService_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }, 10000L);
    }

    @Override
    public void showFinishedToast() {
        Handler postHandler = handler;
        postHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    NewsDownloadService_.super.showFinishedToast();
                } catch (RuntimeException e) {
                    Log.e("NewsDownloadService_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void saveNewsItems(final ArrayList<News> items, final int listId, final String channelName) {
        // The list reference is captured as is, so the caller changing it after this returns can
        // affect what gets saved.
        com.googlecode.androidannotations.api.BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    NewsDownloadService_.super.saveNewsItems(items, listId, channelName);
                } catch (RuntimeException e) {
                    Log.e("NewsDownloadService_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void saveNews(final News news) {
        com.googlecode.androidannotations.api.BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    NewsDownloadService_.super.saveNews(news);
                } catch (RuntimeException e) {
                    Log.e("NewsDownloadService_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }
}
