/*
 * Holds a growing list of WebSite entries and renders each one as an AppItemView in an Android
 * list. parseApps turns a JSON array into WebSite objects, and addApps appends them to the
 * adapter's own list. addApps does not call notifyDataSetChanged, so the caller must refresh the
 * list view after adding. getView reuses a recycled view when one is given and rebinds it to that
 * row's entry.
 */
package com.evrotia.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evrotia.app.entity.WebSite;
import com.evrotia.app.view.AppItemLayout;
import com.evrotia.app.view.AppItemView;

import java.util.ArrayList;

import org.acra.ACRA;
import org.json.JSONArray;
import org.json.JSONException;

public class AppsAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<WebSite> apps;

    @Override
    public Object getItem(int position) {
        return getApp(position);
    }

    public AppsAdapter(Context context) {
        apps = new ArrayList<WebSite>();
        this.context = context;
    }

    /**
     * Appends rather than replaces, so repeated calls build up one list page by page.
     */
    public void addApps(ArrayList<WebSite> newApps) {
        apps.addAll(newApps);
    }

    /**
     * Static, so callers can parse a response before any adapter exists; an empty array returns an
     * empty list at once.
     */
    public static ArrayList<WebSite> parseApps(JSONArray json) {
        ArrayList<WebSite> apps = new ArrayList<WebSite>();
        if (json.length() == 0) {
            return apps;
        }

        for (int i = 0; i < json.length(); ++i) {
            try {
                apps.add(new WebSite(json.getJSONObject(i)));
            } catch (JSONException e) {
                // A bad element is reported and skipped, so the result can be shorter than the
                // input: an array of 5 with one malformed element yields 4 sites.
                ACRA.getErrorReporter().handleException(e);
            }
        }
        return apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    public WebSite getApp(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppItemView app = null;
        if (convertView == null) {
            app = AppItemLayout.create(context);
        } else {
            // The cast relies on the list only handing back views that this adapter created.
            app = (AppItemView) convertView;
        }

        app.bind(getApp(position));

        return app;
    }

}
