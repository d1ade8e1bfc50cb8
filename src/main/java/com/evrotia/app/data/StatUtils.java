/*
 * Sends Google Analytics events about app usage. At startup, and at most once per 24 hours after
 * that, it reports day or night mode and each subscribed channel; at termination it reports
 * seconds of use. trackStartUp should run first because it sets the start and last-check times the
 * other two read. Tracker errors are swallowed.
 */
package com.evrotia.app.data;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import com.google.analytics.tracking.android.Tracker;
import com.google.analytics.tracking.android.EasyTracker;
import com.evrotia.app.common.ChannelList;
import com.evrotia.app.entity.ContextSettingsManager;

public abstract class StatUtils {

    /**
     * Both stay 0 until trackStartUp; trackTerminate measures from startTime and checkNewDay from
     * lastCheckTime.
     */
    private static long startTime = 0;
    private static long lastCheckTime = 0;

    public static void trackStartUp(Context context) {
        Log.i("StatUtils", "startUp");
        startTime = System.currentTimeMillis();
        lastCheckTime = startTime;
        trackDayNightMode(context, "startUp");
        trackSubscriptions("startUp");
    }

    private static void trackDayNightMode(Context ctx, String action) {
        try {
            ContextSettingsManager setting = ContextSettingsManager.create(ctx);
            if (!setting.isNightMode()) {
                EasyTracker.getTracker().sendEvent("dayNightMode", action, "dayMode", (long) 0);
            } else {
                EasyTracker.getTracker().sendEvent("dayNightMode", action, "nightMode", (long) 0);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    private static void trackSubscriptions(String action) {
        try {
            Tracker tracker = EasyTracker.getTracker();
            for (ChannelList.ChannelInfo info : ChannelList.getSubscribedChannels()) {
                tracker.sendEvent("subscribe", action, info.getName(), (long) 0);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    public static void checkNewDay(Context ctx) {
        Log.i("StatUtils", "check time");
        long nowTick = System.currentTimeMillis();
        // Counts 24 hours elapsed since the last firing, not a calendar change: a startup at 09:00
        // fires again only on a check after 09:00 the next day.
        if (nowTick - lastCheckTime > DateUtils.DAY_IN_MILLIS) {
            Log.i("StatUtils", "new day!");
            lastCheckTime = nowTick;
            trackDayNightMode(ctx, "newDay");
            trackSubscriptions("newDay");
        }
    }

    public static void trackTerminate() {
        try {
            long now = System.currentTimeMillis();
            // Milliseconds become whole seconds, so 95,500 ms gives 95.
            EasyTracker.getTracker().sendEvent("app", "terminate", "use_time(s)", (now - startTime) / 1000);
        } catch (Exception e) {
            // ignore
        }
    }

}
