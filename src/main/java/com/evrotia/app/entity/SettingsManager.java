/*
 * Typed access to the app's stored preferences through an ActivityHelper store that a subclass
 * assigns, shared as one process-wide ContextSettingsManager obtained from getInstance. Setters
 * write single keys, and getters turn stored strings and ints back into Date and DisplayMode
 * values. It also decides whether a background news download should start, combining the stored
 * last-update time with wifi state and a scan of running services, and it caches the device's
 * Android id.
 */
package com.evrotia.app.entity;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.provider.Settings.Secure;
import android.text.TextUtils;

import com.google.analytics.tracking.android.EasyTracker;
import com.evrotia.app.common.ActivityHelper;
import com.evrotia.app.common.NetworkUtils;
import com.evrotia.app.config.DisplayMode;
import com.evrotia.app.service.NewsDownloadService_;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.acra.ACRA;

public class SettingsManager {

    private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static ContextSettingsManager instance;

    private static final Object lock = new Object();
    private static boolean initialized = false;

    private static String deviceId;

    /**
     * Package-private so ContextSettingsManager can assign it; every accessor dereferences it.
     */
    ActivityHelper store;

    /**
     * Checked again under the lock so that concurrent first calls create one instance. The context
     * from the first call is kept, and later contexts are ignored.
     */
    public static ContextSettingsManager getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = ContextSettingsManager.create(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns null until getInstance has run once.
     */
    public static ContextSettingsManager getCachedInstance() {
        return instance;
    }

    /**
     * SharedPreferences holds listeners weakly, so the caller must keep its own reference for
     * callbacks to keep arriving.
     */
    public void registerListener(OnSharedPreferenceChangeListener listener) {
        store.getSharedPreferences().registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterListener(OnSharedPreferenceChangeListener listener) {
        store.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(listener);
    }

    public void setLastUpdate(Date lastUpdate) {
        // Stored as a yyyy-MM-dd HH:mm:ss string, the same format getLastUpdate parses.
        store.lastUpdate().put(dateFormat.format(lastUpdate));
    }

    public void setNightMode(boolean value) {
        // The old value is read before writing so that applyDayNightMode runs only on an actual
        // change.
        boolean oldValue = isNightMode();
        store.nightMode().put(value);
        if (oldValue != value) {
            applyDayNightMode(value);
        }
    }

    public boolean isNightMode() {
        return store.nightMode().get();
    }

    public void clearLastUpdate() {
        // An empty string makes getLastUpdate return null, which shouldDownloadNews treats as
        // never updated.
        store.lastUpdate().put("");
    }

    public boolean isRefreshOnWifi() {
        return store.refreshOnWifi().get();
    }

    public boolean isAutoUpdate() {
        return store.autoUpdate().get();
    }

    public void clearDailyNews() {
        store.edit().dailyNews().put(false).apply();
    }

    public void clearNews() {
        store.edit().news().put(false).apply();
    }

    public Date getLastUpdate() {
        Date date = null;

        String lastUpdate = store.lastUpdate().get();

        if (!TextUtils.isEmpty(lastUpdate)) {
            try {
                // A value that fails to parse is treated like a missing one, and null is returned.
                date = dateFormat.parse(lastUpdate);
            } catch (ParseException e) {
            }
        }

        return date;
    }

    public void setCity(String city) {
        store.city().put(city);
    }

    public String getVersion() {
        return store.version().get();
    }

    public void setVersion(String version) {
        store.version().put(version);
    }

    public String getCity() {
        return store.city().get();
    }

    public String getNames() {
        return store.names().get();
    }

    public void setNames(String names) {
        store.names().put(names);
    }

    public void setNotifyEnabled(boolean value) {
        store.notifyEnabled().put(value);
    }
    
    private void applyDayNightMode(boolean dayNightMode) {
        // Analytics failures are swallowed, so a mode switch never throws from here.
        try {            
            if (dayNightMode) {
                EasyTracker.getTracker().sendEvent("dayNightMode", "switch", "dayMode", 0l);
            }
            else {
                EasyTracker.getTracker().sendEvent("dayNightMode", "switch", "nightMode", 0l);
            }
        }
        catch (Exception e) {
        }
    }

    public boolean isNotifyEnabled() {
        return store.notifyEnabled().get();
    }

    public boolean isVibrate() {
        return store.vibrate().get();
    }

    public void setVibrate(boolean value) {
        store.vibrate().put(value);
    }

    public void setSoundEnabled(boolean value) {
        store.soundEnabled().put(value);
    }

    public boolean isSoundEnabled() {
        return store.soundEnabled().get();
    }

    public void setFontLarge(boolean value) {
        store.fontLarge().put(value);
    }

    public void startDownloadService(Context context) {
        // Starts the service even if it is already running; Android then delivers another start
        // command to the existing instance.
        Intent intent = new Intent(context, NewsDownloadService_.class);
        context.startService(intent);
    }

    public boolean isFontLarge() {
        return store.fontLarge().get();
    }

    public DisplayMode getDisplayMode() {
        int value = store.displayMode().get();
        // Any stored value other than LOW's or HIGH's, including an unset default, maps to NORMAL.
        if (value == DisplayMode.LOW.getValue()) {
            return DisplayMode.LOW;
        }
        else if (value == DisplayMode.HIGH.getValue()) {
            return DisplayMode.HIGH;
        }
        else {
            return DisplayMode.NORMAL;
        }
    }

    public void setDisplayMode(int value) {
        store.displayMode().put(value);
    }

    public boolean isDailyKey(String key) {
        // A prefix test: "dailyNews" is a daily key and "news" is not. A null key throws
        // NullPointerException.
        return key.startsWith("daily");
    };

    public boolean isDownloadServiceRunning(Context context) {
        ActivityManager ma = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE removes the cap on how many running services are listed. A match is
        // made by the class name of NewsDownloadService_.
        List<RunningServiceInfo> milist = ma.getRunningServices(Integer.MAX_VALUE);

        if (milist.size() > 0) {
            boolean isAppRunning = false;
            for (int i = 0; i < milist.size(); i++) {
                if (milist.get(i).service.getClassName().equals(NewsDownloadService_.class.getName())) {
                    isAppRunning = true;
                    break;
                }
            }
            return isAppRunning;
        }

        return false;
    };

    public boolean shouldDownloadNews(Context context) {
        // Returns true only when every nested check passes: the isFontLarge flag, a wifi
        // connection, a last update that is missing or past the window, and no running download
        // service. Because after is strict, an update 2 hours and 1 ms ago passes, but one exactly
        // 2 hours ago does not.
        final Date lastUpdate = this.getLastUpdate();
        if (this.isFontLarge()) {
            if (NetworkUtils.isWifiConnected(context)) {
                // Download again only if the last update is more than two hours old
                if ((lastUpdate == null || new Date().after(new Date(lastUpdate.getTime() + 2 * 60 * 60 * 1000)))) {
                    if (!this.isDownloadServiceRunning(context)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public String getDeviceId(Context context) {
        try {
            // An empty cached id is fetched again on the next call; once it is non-empty, it is
            // reused for the rest of the process.
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
            }
            return deviceId;
        }
        catch (Exception e) {
            // Failures are reported to ACRA and an empty string is returned, leaving the cache
            // untouched.
            ACRA.getErrorReporter().handleException(e);
            return "";
        }
    }

}
