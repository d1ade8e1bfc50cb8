/*
 * Names each ad setting in the private "AdPrefs" shared preferences file and gives its default,
 * returning a typed wrapper from PrefsHolder's stringPref or intPref. The daily limit and the
 * display count default to 0. The server timestamp defaults to an empty string, which goes into
 * the ts field of request URLs as it is.
 */
package com.evrotia.app.adcache;

import android.content.Context;

import com.norsarix.util.prefs.IntPref;
import com.norsarix.util.prefs.PrefsHolder;
import com.norsarix.util.prefs.StringPref;

public final class AdPreferences extends PrefsHolder
{
    public AdPreferences(Context context) {
        super(context.getSharedPreferences("AdPrefs", Context.MODE_PRIVATE));
    }

    public StringPref getStat() {
        return stringPref("stat", "");
    }

    //    服务器端当前时间戳: ts
    public StringPref getLastServerTimestamp() {
        return stringPref("lastServerTimestamp", "");
    }

    public IntPref getDailyLimit() {
        return intPref("adDisplayDailyLimit", 0);
    }

    public IntPref getDisplayCount() {
        return intPref("adDisplayCount", 0);
    }

    public StringPref getLastDisplayYmd() {
        return stringPref("lastDisplayYmd", "20010101");
    }

    public StringPref getCacheAdStart() {
        return stringPref("cacheAdStart", "");
    }

    public StringPref getCacheFocusImage() {
        return stringPref("cacheAdFocusImage", "");
    }

    public StringPref getCacheContextText() {
        return stringPref("cacheAdContextText", "");
    }
}
