/*
 * Pages through a hot-comments feed, shows each entry as a FavorCommentItemView, and opens the
 * related news article on tap. As a JsonListAdapter, it gives the fetching code a base URL
 * template and the next-page URL, and receives each JSON page through parseResponse. Parsing
 * stores the cursor and next-page URL first, then appends every element of "d" as a NewsItem, so
 * pages build up in one list. openItem starts ContentActivity_ with the entry's news and channel
 * ids under a fixed channel name.
 */
package com.evrotia.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evrotia.app.entity.NewsItem;
import com.evrotia.app.news.ContentActivity_;
import com.evrotia.app.view.FavorCommentItemView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapting hot comments to a list view.
 */
public class HotCommentAdapter extends JsonListAdapter {

    private Context context;

    private String cursorUrl;

    /**
     * Starts empty and changes only when "r" has at least two entries; otherwise the previous URL
     * is returned again.
     */
    private String nextUrl = "";

    /**
     * Created lazily from the first non-empty page; null means no rows, which getCount reports as
     * 0.
     */
    private List<NewsItem> comments;

    private boolean loaded = false;

    public HotCommentAdapter(Context context) {
        this.context = context;
    }

    @Override
    public Object getItem(int position) {
        return getComment(position);
    }

    @Override
    public String getBaseUrl() {
        // The %s slot must be filled in by the caller, so this is a format template rather than a
        // complete URL.
        return "http://api.example/n/_%s/Interface/IQDHotCommentList.ashx";
    }

    @Override
    public void openItem(int position) {
        NewsItem comment = getComment(position);

        new ContentActivity_.IntentBuilder(context)
                .setNewsId(comment.getNewsId())
                .setChannelId(comment.getChannelId())
                .setChannelName("热评").start();
    }

    @Override
    public String getNextUrl() {
        return this.nextUrl;
    }

    @Override
    public boolean parseResponse(JSONObject responseJson) throws JSONException {
        // True only when the page had at least one comment, so a caller can stop paging on false.
        return parseData(responseJson);
    }

    private boolean parseData(JSONObject jsonObj) throws JSONException {
        loaded = true;

        if (jsonObj == null) {
            return false;
        }

        // Cursor and next URL are stored before "d" is checked, so they update even for an empty
        // page; a missing "cu", "r" or "d" key throws to the caller.
        this.parseCursor(jsonObj);
        this.parseNextUrl(jsonObj);
        JSONArray jsonArray = jsonObj.getJSONArray("d");
        // An empty "d" array returns false and leaves earlier pages in place.
        if (jsonArray == null || jsonArray.length() == 0) {
            return false;
        }

        parseComments(jsonArray);
        return true;
    }

    private void parseCursor(JSONObject jsonobj) throws JSONException {
        this.cursorUrl = jsonobj.getString("cu");
    }

    /**
     * Every listed key is required; one missing key throws partway through, leaving the elements
     * before it already added.
     */
    private void parseComments(JSONArray jsonArray) throws JSONException {
        if (comments == null) {
            comments = new ArrayList<NewsItem>(jsonArray.length());
        }
        JSONObject comment;
        for (int t = 0; t < jsonArray.length(); t++) {
            comment = jsonArray.getJSONObject(t);
            NewsItem newsComment = new NewsItem();
            newsComment.setId(comment.getInt("id"));
            newsComment.setTitle(comment.getString("t"));
            newsComment.setNewsId(comment.getInt("nid"));
            newsComment.setChannelId(comment.getInt("c"));
            newsComment.setCommentContent(comment.getString("cc"));
            newsComment.setForumId(comment.getInt("f"));
            newsComment.setTime(comment.getString("ti"));
            newsComment.setSummary(comment.getString("un"));
            comments.add(newsComment);
        }
    }

    private void parseNextUrl(JSONObject jsonObj) throws JSONException {
        JSONArray pageJsonArray = jsonObj.getJSONArray("r");
        if (pageJsonArray.length() > 1) {
            // Index 0 becomes the next URL only when "r" has more than one entry: ["u", 1] sets
            // "u", while a one-entry array changes nothing.
            this.nextUrl = pageJsonArray.getString(0);
        }
    }

    @Override
    public int getCount() {
        return comments == null ? 0 : comments.size();
    }

    public NewsItem getComment(int position) {
        // Valid only for positions below getCount; before the first page the list is null.
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FavorCommentItemView commentView = null;

        if (convertView == null) {
            // The result of create is cast, so the view that create returns must be a
            // FavorCommentItemView.
            commentView = (FavorCommentItemView) FavorCommentItemView.create(context);
        } else {
            commentView = (FavorCommentItemView) convertView;
        }

        NewsItem comment = getComment(position);
        commentView.bind(comment);

        return commentView;
    }
}
