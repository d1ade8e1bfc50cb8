/*
 * Parses a list-request JSON body into the daily display limit, the server time and a list of
 * AdResponseItem objects in array order. Every item key except adOptData and adMoniLink is
 * required, so one missing key throws JSONException out of parse and the requester gets a null
 * response. serverTime may be absent, and then it reads as an empty string.
 */
package com.evrotia.app.adcache;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdResponse extends AdResponseBase implements Serializable
{
    protected int dailyTimes;
    protected String serverTime;
    protected ArrayList<AdResponseItem> items = new ArrayList<AdResponseItem>();

    public static AdResponse parse(JSONObject json) throws JSONException {
        AdResponse response = new AdResponse();
        response.serverTime = json.optString("serverTime");
        response.dailyTimes = json.getInt("adDailyTimes");

        // 原始数据
        JSONArray ads = json.getJSONArray("ads");

        // 解析后数据
        ArrayList<AdResponseItem> list = new ArrayList<AdResponseItem>(ads.length());

        for (int i = 0; i < ads.length(); ++i) {
            JSONObject jb = ads.getJSONObject(i);
            AdResponseItem item = null;
            item = AdResponseItem.parse(jb, item);
            list.add(item);
        }

        response.items = list;
        return response;
    }

    public static class AdResponseItem extends AdItem implements Serializable
    {
        private int position;
        private boolean defaultAd;
        private int showMode;
        private String name;
        private int type;
        private int times;
        private int delay;
        private String moniLink;

        /**
         * Fills the given item, or a new one when it is null, and resets its state to NONE; unlike
         * the position parser, it keeps adPicPath whole.
         */
        public static AdResponseItem parse(JSONObject json, AdResponseItem item) throws JSONException {
            if (item == null) {
                item = new AdResponseItem();
            }

            item.setState(AdState.NONE);
            item.setAdId(json.getInt("adId"));
            item.setPicUrl(json.getString("adPicPath"));
            item.setText(json.getString("adWord"));

            // Any nonzero adIsShow enables the item and 0 disables it; filterAds checks this flag
            // first.
            item.setEnabled(json.getInt("adIsShow") != 0);

            item.position = json.getInt("adPositon");
            // Any nonzero adIsDefault sets defaultAd.
            item.defaultAd = json.getInt("adIsDefault") != 0;
            item.showMode = json.getInt("adShowMode");
            item.name = json.getString("adName");
            item.type = json.getInt("adType");
            item.times = json.getInt("adTimes");
            item.delay = json.getInt("adDelay");
            item.setOperator(json.getInt("adOperator"));
            item.setOptData(json.optString("adOptData", ""));
            item.moniLink = json.optString("adMoniLink", "");

            return item;
        }

        public int getPosition() {
            return position;
        }

        public boolean getDefaultAd() {
            return defaultAd;
        }

        public int getType() {
            return type;
        }

        public int getTimes() {
            return times;
        }

        public int getDelay() {
            return delay;
        }
    }
}
