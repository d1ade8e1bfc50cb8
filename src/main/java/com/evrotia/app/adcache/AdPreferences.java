package com.evrotia.app.adcache;

import android.content.Context;

import com.norsarix.util.prefs.f;
import com.norsarix.util.prefs.j;
import com.norsarix.util.prefs.l;

/**
 * Every value lives in the private "AdPrefs" file. Each getter pairs a key with its default.
 */
public final class AdPreferences extends j
{
    public AdPreferences(Context context) {
        super(context.getSharedPreferences("AdPrefs", Context.MODE_PRIVATE));
    }

    public l getStat() {
        return a("stat", "");
    }

    //    服务器端当前时间戳: ts
    public l getLastServerTimestamp() {
        return a("lastServerTimestamp", "");
    }

    public f getDailyLimit() {
        // A default of 0 means nextAd offers nothing until a server limit is stored.
        return a("adDisplayDailyLimit", 0);
    }

    public f getDisplayCount() {
        return a("adDisplayCount", 0);
    }

    public l getLastDisplayYmd() {
        return a("lastDisplayYmd", "20010101");
    }

    public l getCacheAdStart() {
        return a("cacheAdStart", "");
    }

    public l getCacheFocusImage() {
        return a("cacheAdFocusImage", "");
    }

    public l getCacheContextText() {
        return a("cacheAdContextText", "");
    }
}
