/*
 * Parses a position-request JSON body into the daily display limit, the server time and a list of
 * AdPositionItem objects in array order. Required keys are read with get methods, so a missing one
 * throws JSONException out of parse, which the requester reports and turns into a null response.
 * serverTime, adOptData and adMoniLink are optional. Each item is reset to state NONE.
 */
package com.evrotia.app.adcache;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdPositionResponse extends AdResponseBase implements Serializable
{
    protected int dailyTimes;
    protected String serverTime;
    protected ArrayList<AdPositionItem> items = new ArrayList<AdPositionItem>();

    public static AdPositionResponse parse(JSONObject json) throws JSONException {
        AdPositionResponse response = new AdPositionResponse();
        response.serverTime = json.optString("serverTime");
        response.dailyTimes = json.getInt("adDailyTimes");

        // 原始数据
        JSONArray ads = json.getJSONArray("ads");

        // 解析后数据
        ArrayList<AdPositionItem> list = new ArrayList<AdPositionItem>(ads.length());

        for (int i = 0; i < ads.length(); ++i) {
            JSONObject jb = ads.getJSONObject(i);
            AdPositionItem item = null;
            item = AdPositionItem.parse(jb, item);
            list.add(item);
        }

        response.items = list;
        return response;
    }

    public static class AdPositionItem extends AdItem implements Serializable
    {
        private int position;
        private int times;
        private String moniLink;

        private String orientation;
        private int type;
        private int picCount;

        /**
         * Fills the given item, or a new one when it is null, taking every field from this JSON
         * object.
         */
        public static AdPositionItem parse(JSONObject json, AdPositionItem item) throws JSONException {
            if (item == null) {
                item = new AdPositionItem();
            }

            item.setState(AdState.NONE);
            item.setAdId(json.getInt("adId"));
            item.picCount = json.getInt("adPicCount");
            String url = json.getString("adPicPath");
            // Only the text before the first ';' is kept as the picture URL, so "a.png;b.png"
            // becomes "a.png"; a path without ';' is kept whole.
            if (url != null) {
                int k = url.indexOf(';');
                if (k >= 0) {
                    url = url.substring(0, k);
                    item.setPicUrl(url);
                }
                else {
                    item.setPicUrl(url);
                }
            }
            else {
                item.setPicUrl(url);
            }
            item.setText(json.getString("adWord"));

            // Any nonzero adIsShow enables the item; 0 disables it, and filterAds then drops it.
            item.setEnabled(json.getInt("adIsShow") != 0);

            item.position = json.getInt("adPositon");
            item.type = json.getInt("adType");
            item.times = json.getInt("adTimes");
            item.setOperator(json.getInt("adOperator"));
            item.setOptData(json.optString("adOptData", ""));
            item.orientation = json.getString("adOrientation");
            item.moniLink = json.optString("adMoniLink");

            return item;
        }

        public int getType() {
            return type;
        }

        public int getTimes() {
            return times;
        }

        public String getMoniLink() {
            return moniLink;
        }
    }
}
