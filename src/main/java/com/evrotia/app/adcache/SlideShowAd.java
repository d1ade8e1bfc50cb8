/*
 * Presents an AdPositionItem as a SlideShow entry whose image URL, title and URL come from the
 * item's picture, text and option data, with article and channel ids 0; a null item leaves those
 * fields unset.
 */
package com.evrotia.app.adcache;

import com.evrotia.app.db.SlideShow;

public class SlideShowAd extends SlideShow
{
    private AdPositionResponse.AdPositionItem adInfo;

    public SlideShowAd(AdPositionResponse.AdPositionItem item) {
        this.adInfo = item;
        if (item != null) {
            this.setArticleId(0);
            this.setChannelId(0);
            this.setImageUrl(item.getPicUrl());
            this.setTitle(item.getText());
            this.setUrl(item.getOptData());
        }
    }

    public AdPositionResponse.AdPositionItem getAdInfo() {
        return adInfo;
    }
}
