/*
 * Loader for focus-image ads on AdLoader. load sends the id array {1041} through
 * AdPositionRequester and filters the reply with filterAds, passing true. A nonempty list is
 * stored in the focus-image preference and given to loadItems, and then loadImages runs. Validity
 * checks, the display limit and display recording follow the same rules as the content-text
 * loader.
 */
package com.evrotia.app.adcache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.norsarix.util.prefs.StringPref;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 焦点图广告
 */

public class FocusImageAdLoader extends AdLoader<AdPositionResponse.AdPositionItem> {
    protected FocusImageAdLoader(Context context) {
        super(context);
    }

    @Override
    protected boolean isValidAd(AdPositionResponse.AdPositionItem adItem) {
        // Types 5 and 0 are rejected; every other type passes.
        return adItem.getType() != 5 && adItem.getType() != 0;
    }

    @Override
    protected String getName() {
        return "焦点图Ad";
    }

    @Override
    protected StringPref getStatPref() {
        return AdCacheProvider.getFocusImageStatPref();
    }

    @Override
    public boolean canDisplay(AdPositionResponse.AdPositionItem adItem) {
        // Blocks the ad once its displays, summed across every kept day, reach times; with times 0
        // it never displays.
        int itemLimit = adItem.getTimes();
        int displayed = AdManager.getAdStatistics()
                .countDisplays(adItem.getAdId());
        return displayed < itemLimit;
    }

    @Override
    public void load() {
        super.load();
        final AdLoader loader = this;
        AdPositionRequester queryer = new AdPositionRequester();
        queryer.request(initialized, new int[] {1041 },
                new AdPositionRequester.AdPositionCallback() {
                    @Override
                    public void onResult(AdPositionResponse positionResponse,
                            boolean badNetwork) {
                        // A bad network keeps the old stored list, while any other null reply
                        // empties the preference.
                        if (positionResponse == null) {
                            if (badNetwork) {
                                return;
                            } else {
                                loader.getStatPref().set("");
                                return;
                            }
                        }
                        // 批量过滤掉不合法的广告
                        ArrayList<AdPositionResponse.AdPositionItem> ads = loader
                                .filterAds(positionResponse.items, true);
                        // If nothing passes the filter, the stored list and the loaded items stay
                        // unchanged and no images are fetched.
                        if (ads.size() > 0) {
                            // 保存新的列表
                            loader.getStatPref().set(
                                    serializeAds((Serializable) ads));
                            loader.loadItems(ads);
                            // Images are fetched only after the new items have been handed to
                            // loadItems.
                            loader.loadImages();
                        }
                    }
                });
    }

    @Override
    public void recordDisplay(int adId) {
        super.recordDisplay(adId);
        // With no ad for this id, only the base-class count is taken.
        AdPositionResponse.AdPositionItem adItem = getAdById(adId);

        if (adItem != null) {
            String moniLink = adItem.getMoniLink();
            if (!TextUtils.isEmpty(moniLink)) {
                Log.v("FocusImageAdLoader", "loading adMoniLink");
                // The moniLink is requested as a string, and its result is only logged.
                imageQuery.ajax(moniLink,
                        String.class, new AjaxCallback<String>() {
                            @Override
                            public void callback(String url, String object, AjaxStatus status) {
                                super.callback(url, object, status);
                                Log.i("FocusImageAdLoader", "call adMoniLink loaded");
                            }
                        });
            }
        }
    }
}
