/*
 * Loads a sorted news list page by page and shows each entry as a FavorNewsItemView. It follows
 * the JsonListAdapter contract: the fetching code reads getBaseUrl and getNextUrl and hands each
 * JSON page to parseResponse. A tap calls openItem, which opens ContentActivity_ with the channel
 * and news ids under a fixed channel name. Each non-empty "d" array becomes NewsSummary objects
 * appended to one growing list.
 */
package com.evrotia.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evrotia.app.entity.NewsSummary;
import com.evrotia.app.news.ContentActivity_;
import com.evrotia.app.view.FavorNewsItemLayout;
import com.evrotia.app.view.FavorNewsItemView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapting sorted news to a list view.
 */
public class SortedNewsAdapter extends JsonListAdapter {

    private Context context;

    /**
     * Contains a %s slot that the caller fills in before fetching.
     */
    private final String sortedListUrl = "http://api.example/n/_%s/Interface/IQDSortedList.ashx";

    private String cursorUrl;

    /**
     * Replaced only when "r" has more than one entry; otherwise the last value is kept.
     */
    private String nextUrl = "";

    /**
     * Null until the first non-empty page arrives; getCount treats null as 0 rows.
     */
    private List<NewsSummary> newsList;

    private boolean loaded = false;

    public SortedNewsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public Object getItem(int position) {
        return getNews(position);
    }

    @Override
    public String getBaseUrl() {
        return sortedListUrl;
    }

    @Override
    public void openItem(int position) {
        NewsSummary news = getNews(position);

        new ContentActivity_.IntentBuilder(context)
                .setChannelName("排行")
                .setChannelId(news.getChannelId())
                .setNewsId(news.getNewsId())
                .start();
    }

    @Override
    public String getNextUrl() {
        return this.nextUrl;
    }

    @Override
    public boolean parseResponse(JSONObject responseJson) throws JSONException {
        // True only when the page had at least one news entry.
        return parseData(responseJson);
    }

    private boolean parseData(JSONObject jsonObj) throws JSONException {
        // A null response returns false without changing any state.
        if (jsonObj == null) {
            return false;
        }

        // "cu" and "r" are required; a missing key throws before any news is read.
        this.parseCursor(jsonObj);
        this.parseNextUrl(jsonObj);
        JSONArray jsonArray = jsonObj.getJSONArray("d");
        // An empty page returns false, and earlier pages stay in the list.
        if (jsonArray == null || jsonArray.length() == 0) {
            return false;
        }

        parseNews(jsonArray);
        return true;
    }

    private void parseCursor(JSONObject jsonobj) throws JSONException {
        this.cursorUrl = jsonobj.getString("cu");
    }

    /**
     * Each element needs all six keys, with numeric values for the getInt ones; a failure throws
     * partway, keeping the entries already added.
     */
    private void parseNews(JSONArray jsonArray) throws JSONException {
        loaded = true;
        if (newsList == null) {
            newsList = new ArrayList<NewsSummary>(jsonArray.length());
        }
        JSONObject news;
        for (int t = 0; t < jsonArray.length(); t++) {
            NewsSummary newsSummary = new NewsSummary();
            news = jsonArray.getJSONObject(t);
            newsSummary.setChannelId(news.getInt("c"));
            newsSummary.setTid(news.getInt("tid"));
            newsSummary.setForumId(news.getInt("f"));
            newsSummary.setNewsId(news.getInt("id"));
            newsSummary.setTitle(news.getString("t"));
            newsSummary.setCommentCount(news.getInt("cc"));
            newsList.add(newsSummary);
        }
    }

    private void parseNextUrl(JSONObject jsonObj) throws JSONException {
        JSONArray pageJsonArray = jsonObj.getJSONArray("r");
        if (pageJsonArray.length() > 1) {
            // Index 0 of "r" is the next URL, taken only when the array has at least two entries.
            this.nextUrl = pageJsonArray.getString(0);
        }
    }

    @Override
    public int getCount() {
        return newsList == null ? 0 : newsList.size();
    }

    public NewsSummary getNews(int position) {
        // Valid only for positions below getCount.
        return newsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FavorNewsItemView newsView = null;

        if (convertView == null) {
            newsView = FavorNewsItemLayout.create(context);
        } else {
            newsView = (FavorNewsItemView) convertView;
        }

        NewsSummary news = getNews(position);
        // bind receives the row index along with the summary.
        newsView.bind(news, position);

        return newsView;
    }
}
