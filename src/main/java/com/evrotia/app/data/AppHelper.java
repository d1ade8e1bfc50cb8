/*
 * Static helpers that read this app's version code and version name, return the application
 * package name, open the news list screen and apply push-left or push-right transitions; none of
 * them keeps state.
 */
package com.evrotia.app.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

import com.evrotia.app.news.NewsListActivity_;
import com.evrotia.app.news.R;

public abstract class AppHelper {

    /**
     * Looks up this package's own info; on NameNotFoundException it logs under the package name
     * and returns -1, so callers must treat -1 as unknown.
     */
    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (NameNotFoundException e) {
            Log.e(context.getPackageName(), null, e);
        }
        return -1;
    }

    public static String getPackageName(Context context) {
        return context.getApplicationContext().getPackageName();
    }

    /**
     * Same lookup as getVersionCode, but the fallback is an empty string.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (NameNotFoundException e) {
            Log.e(context.getPackageName(), null, e);
        }
        return "";
    }

    public static void openNewsList(Context context) {
        Intent intent = new Intent(context, NewsListActivity_.class);
        context.startActivity(intent);
    }

    /**
     * overridePendingTransition applies to the transition just requested, so call this right after
     * startActivity or finish on the same activity.
     */
    public static void pushLeft(Activity context) {
        context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public static void pushRight(Activity context) {
        context.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
