/*
 * Stand-in for the Tencent Weibo SDK's helpers (com.tencent.weibo.sdk.android.api.util.Util):
 * the app's configuration, the store of the signed-in account, and the network check.
 */
package com.tencent.weibo.sdk.android.api.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Properties;

public final class Util {
    private static final String PREFS = "tencent_weibo_sdk";

    /** The app's settings: APP_KEY (a number), APP_KEY_SEC and REDIRECT_URI. */
    public static Properties getConfig() {
        Properties config = new Properties();
        config.setProperty("APP_KEY", "801000000");
        config.setProperty("APP_KEY_SEC", "YOUR_TENCENT_WEIBO_APP_SECRET");
        config.setProperty("REDIRECT_URI", "http://app.example");
        return config;
    }

    public static void saveSharePersistent(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    /** "" when nothing is stored under key. */
    public static String getSharePersistent(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void clearSharePersistent(Context context) {
        prefs(context).edit().clear().commit();
    }

    public static boolean isNetworkAvailable(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
