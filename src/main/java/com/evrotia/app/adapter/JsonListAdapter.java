package com.evrotia.app.adapter;

import android.widget.BaseAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonListAdapter extends BaseAdapter{
    /**
     * Get the base url from where to fetch the data
     * 
     * @return the base url
     */
    public abstract String getBaseUrl();

    public abstract String getNextUrl();

    public abstract void openItem(int position);

    /**
     * Subclasses return true only when the response held at least one item.
     */
    public abstract boolean parseResponse(JSONObject responseJson) throws JSONException;
}
