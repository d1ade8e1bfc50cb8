/*
 * Loader for startup-page ads on AdLoader, working with AdResponse items. load calls
 * AdListRequester with the argument 1 and filters the reply with filterAds, passing true. A
 * nonempty list is stored in the startup preference, then loadItems and loadImages run in that
 * order. canDisplay lets default ads bypass the display limit.
 */
package com.evrotia.app.adcache;

import android.content.Context;

import com.norsarix.util.prefs.StringPref;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 启动页广告
 */

public class StartupAdLoader extends AdLoader<AdResponse.AdResponseItem> {
    protected StartupAdLoader(Context context) {
        super(context);
    }

    @Override
    protected boolean isValidAd(AdResponse.AdResponseItem adItem) {
        // Because && binds tighter than ||, an item passes when its type is neither 5 nor 0, or
        // its position is neither 1 nor 3: type 5 at position 2 passes, while type 5 at position 1
        // fails.
        return adItem.getType() != 5 && adItem.getType() != 0
                || adItem.getPosition() != 1 && adItem.getPosition() != 3;
    }

    @Override
    protected String getName() {
        return "启动Ad";
    }

    @Override
    protected StringPref getStatPref() {
        return AdCacheProvider.getStartupStatPref();
    }

    /**
     * 检查列表中的每一项是否在有效展现次数内,如果超过最大展现次数,则跳过
     */
    @Override
    public boolean canDisplay(AdResponse.AdResponseItem adItem) {
        // A default ad can always be shown, whatever its recorded count.
        if (adItem.getDefaultAd())
            return true;
        int itemLimit = adItem.getTimes();
        // Other ads are limited by displays summed over every kept day; times 2 with 2 recorded
        // displays returns false.
        int displayed = AdManager.getAdStatistics()
                .countDisplays(adItem.getAdId());
        return displayed < itemLimit;
    }

    @Override
    public void load() {
        super.load();
        final AdLoader loader = this;
        AdListRequester adListRequester = new AdListRequester();
        adListRequester.request(initialized, 1,
                new AdListRequester.AdResponseCallback() {
                    @Override
                    public void onResult(AdResponse adResponse,
                            boolean badNetwork) {
                        // A null reply on a bad network keeps the stored list, while a null reply
                        // otherwise clears it.
                        if (adResponse == null) {
                            if(badNetwork){
                                return;
                            }else{
                                loader.getStatPref().set("");
                                return;
                            }
                        }
                        // 批量过滤掉不合法的广告
                        ArrayList<AdResponse.AdResponseItem> ads = loader
                                .filterAds(adResponse.items, true);
                        // An empty filtered list changes nothing stored or loaded.
                        if (ads.size() > 0) {
                            // 保存新的列表
                            loader.getStatPref().set(
                                    serializeAds((Serializable) ads));
                            loader.loadItems(ads);
                            loader.loadImages();
                        }
                    }
                });
    }
}
