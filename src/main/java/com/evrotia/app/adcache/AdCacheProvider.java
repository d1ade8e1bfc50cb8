package com.evrotia.app.adcache;

import com.norsarix.util.prefs.StringPref;

/**
 * The preferences in which each ad loader caches its serialized ad list (AdManager must be
 * initialized first).
 */
public final class AdCacheProvider {

    public static StringPref getStartupStatPref() {
        return AdManager.getAdPrefs().getCacheAdStart();
    }

    public static StringPref getFocusImageStatPref() {
        return AdManager.getAdPrefs().getCacheFocusImage();
    }

    public static StringPref getContentTextStatPref() {
        return AdManager.getAdPrefs().getCacheContextText();
    }
}
