/*
 * Holds one ad's server fields together with its local image-loading state and enabled flag, read
 * and written through plain getters and setters. It is Serializable so that lists of items can be
 * turned into strings and kept in a string preference between runs. A new item starts in state
 * NONE and enabled.
 */
package com.evrotia.app.adcache;

import java.io.Serializable;

public class AdItem implements Serializable
{
    private int adId;
    private String text;
    private String picUrl;
    private int operator;
    private String optData;

    // 加载状态
    private AdState state = AdState.NONE;

    // 是否可用（在服务器上的设置）
    private boolean enabled = true;

    public AdState getState() {
        return state;
    }

    public void setState(AdState state) {
        this.state = state;
    }

    public int getAdId() {
        return adId;
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }

    public String getText() {
        return text;
    }

    public void setText(String t) {
        text = t;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String s) {
        picUrl = s;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean b) {
        enabled = b;
    }

    public String getOptData() {
        return optData;
    }

    public void setOptData(String s) {
        optData = s;
    }

    public int getOperator() {
        return operator;
    }

    public void setOperator(int o) {
        operator = o;
    }
}
