/*
 * Keeps one kind of ad in memory and picks which one to show, with subclasses supplying the name,
 * the validity and display tests and the string preference that holds the cached list. load()
 * reads the serialized list from that preference, marks items whose image is already cached as
 * LOADED and starts fetches for the rest. It then indexes the items by id in list order. nextAd()
 * walks that order round-robin from the last shown position while today's display count is under
 * the stored daily limit. recordDisplay and showAd feed displays and clicks into AdManager's
 * statistics.
 */
package com.evrotia.app.adcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.androidquery.AQuery;
import com.norsarix.util.prefs.StringPref;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.acra.ACRA;

public abstract class AdLoader<TAdItem extends AdItem>
{
    protected AQuery imageQuery;
    protected AdPreferences adPrefs;

    protected boolean initialized = false;

    protected abstract String getName();
    protected abstract boolean isValidAd(TAdItem adItem);
    protected abstract StringPref getStatPref();

    public abstract boolean canDisplay(TAdItem adItem);

    /**
     * Index in adIdOrder of the item nextAd returned last; -1 makes the next search start at index
     * 0.
     */
    private int lastShownIndex = -1;

    private ArrayList<Integer> adIdOrder;
    private HashMap<Integer, TAdItem> adItemsById;

    /**
     * AdManager.initialize must have created the preferences before any loader is built, since
     * they are read here.
     */
    protected AdLoader(Context context) {
        adPrefs = AdManager.getAdPrefs();
        imageQuery = new AQuery(context);
    }

    public TAdItem getAdById(int adId) {
        return adItemsById.get(adId);
    }

    /**
     * Order and lookup are rebuilt together and replaced at the end. Duplicate ids stay twice in
     * the order but the map keeps the later item, so ids [5, 5] give order [5, 5], and both slots
     * resolve to the second item.
     */
    protected void loadItems(ArrayList<TAdItem> list) {
        HashMap<Integer, TAdItem> ads = new HashMap<Integer, TAdItem>();
        ArrayList<Integer> adIdList = new ArrayList<Integer>();

        for (TAdItem r: list) {
            adIdList.add(Integer.valueOf(r.getAdId()));
            ads.put(Integer.valueOf(r.getAdId()), r);
        }

        this.lastShownIndex = -1;
        this.adIdOrder = adIdList;
        this.adItemsById = ads;
    }

    private ArrayList<TAdItem> loadCachedAds() {
        StringPref pref = getStatPref();
        // An empty string means no cached list, and a string that fails to deserialize also leaves
        // an empty list.
        String adsStr = pref.getString("");

        ArrayList<TAdItem> list = null;
        if (!TextUtils.isEmpty(adsStr)) {
            try {
                list = (ArrayList<TAdItem>)Serializer.deserializeFromString(adsStr);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }

        if (list == null) {
            list = new ArrayList<TAdItem>();
        }

        // Items whose image is in the cache become LOADED at once; the others go to LOADING and
        // are settled later by the image callback.
        for (TAdItem ad: list) {
            Bitmap bitmap = imageQuery.getCachedImage(ad.getPicUrl());
            if (bitmap != null) {
                ad.setState(AdState.LOADED);
            }
            else {
                loadItemImage(ad);
            }
        }

        return list;
    }

    public void load()
    {
        ArrayList<TAdItem> list = loadCachedAds();
        if (list == null) {
            list = new ArrayList<TAdItem>();
        }
        loadItems(list);
    }

    /**
     * Returns a new list holding the enabled items that isValidAd accepts. A null list gives an
     * empty result.
     */
    protected ArrayList<TAdItem> filterAds(ArrayList<TAdItem> list, boolean skipNoPic)
    {
        ArrayList<TAdItem> ads = new ArrayList<TAdItem>();
        if (list == null) {
            return ads;
        }

        for (TAdItem ad : list) {

            if (!ad.getEnabled() || !isValidAd(ad)) {
                continue;
            }

            String picUrl = ad.getPicUrl();
            if (TextUtils.isEmpty(picUrl)) {
                // An item without a picture borrows the picture of the currently loaded item with
                // the same id; skipNoPic drops it only when no such picture exists.
                TAdItem t = getAdById(ad.getAdId());
                if (t != null && !(TextUtils.isEmpty(t.getPicUrl()))) {
                    ad.setPicUrl(t.getPicUrl());
                }
                else if (skipNoPic) {
                    continue;
                }
            }

            ads.add(ad);
        }

        return ads;
    }

    protected void loadImages() {
        Collection<TAdItem> items = adItemsById.values();

        for (TAdItem ad: items) {
            loadItemImage(ad);
        }
    }

    private void loadItemImage(final TAdItem adItem) {
        // The state goes to LOADING now and to LOADED or FAILED when AdImageCache answers,
        // possibly on another thread; until then nextAd skips the item.
        adItem.setState(AdState.LOADING);
        String url = adItem.getPicUrl();
        final AdLoader<TAdItem> loader = this;
        AdImageCache.loadImage(imageQuery, url, new AdImageCache.ImageCallback() {
            @Override
            public void onResult(boolean res) {
                adItem.setState(res ? AdState.LOADED: AdState.FAILED);
                loader.logDebug(" loaded: " + url + " " + res);
            }
        });
    }

    private void logDebug(String text) {
        Log.d("adloader", getName() + ":" + text);
    }

    public TAdItem nextAd()
    {
        if (adItemsById == null) {
            logDebug("ads is null");
            return null;
        }
        int count = adItemsById.size();
        if (count <= 0) {
            logDebug("ads.size is 0");
            return null;
        }
        // With the stored limit at its default of 0, any count stops here, so no ad is returned
        // until a server response has stored a limit above today's count.
        int dailyLimit = adPrefs.getDailyLimit().getInt(0);
        int displayCount = AdManager.getAdStatistics().getTodayCount();
        if (displayCount >= dailyLimit) {
            logDebug("display=" + displayCount + " dailylimit=" + dailyLimit);
            return null;
        }

        // Example with 3 items and lastShownIndex 2: start wraps to 0, and the loop checks indexes
        // 0, 1 and 2 once each before giving up.
        int start = lastShownIndex + 1;
        if (start >= count) {
            start = 0;
        }
        int index = start;
        TAdItem item = null;
        do {
            int adId = adIdOrder.get(index).intValue();
            item = adItemsById.get(Integer.valueOf(adId));
            // An id missing from the map ends the whole search instead of moving on to the next
            // index.
            if (item == null) {
                logDebug("bad adId: " + adId);
                return null;
            }
            if (item.getState().equals(AdState.LOADED)) {
                if (canDisplay(item)) {
                    logDebug("ok: " + adId);
                    lastShownIndex = index;
                    return item;
                }
                logDebug("can't display: " + adId);
            }
            index += 1;
            if (index >= count) {
                index = 0;
            }
        }
        while (index != start);

        return null;
    }

    public void recordDisplay(int adId){
        int displayCount = AdManager.getAdStatistics().getTodayCount();
        // The stored display count becomes today's statistics count plus one, read before the
        // statistics record this display.
        adPrefs.getDisplayCount().set(displayCount + 1);
        String ymd = AdUtils.today();
        adPrefs.getLastDisplayYmd().set(ymd);
        AdManager.getAdStatistics().recordDisplay(adId);
    }

    public void showAd(Context context, int adId) {
        try {
            TAdItem item = getAdById(adId);
            if (item != null) {
                // A click is recorded only when the operator reports success; exceptions go to the
                // error reporter and do not reach the caller.
                boolean res = runOperator(context, item);
                if (res) {
                    AdManager.getAdStatistics().recordClick(adId);
                }
            }
        }
        catch(Exception ex) {
            ACRA.getErrorReporter().handleException(ex);
        }
    }

    private boolean runOperator(Context context, TAdItem item) {
        int operator = item.getOperator();
        // Operator 0 needs no action and counts as success. Operator 5 opens a page named by
        // optData and fails when optData is empty or opening throws. Every other value returns
        // false.
        if(operator == 0) {
            return true;
        }
        if (operator == 5) {
            String optData = item.getOptData();
            if (TextUtils.isEmpty(optData)) {
                return false;
            }
            try {
                AdUtils.openSpecialPage(context, optData);
                return true;
            }
            catch(Exception e) {
                ACRA.getErrorReporter().handleException(e);
            }
        }
        return false;
    }

    protected static String serializeAds(Serializable ads) {
        // An empty string comes back on failure, which loadCachedAds reads as no cached ads.
        String adsStr = "";
        try {
            adsStr = Serializer.serializeToString(ads);
            return adsStr;
        }
        catch (IOException e) {
            return adsStr;
        }
    }
}
