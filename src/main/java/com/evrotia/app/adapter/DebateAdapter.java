/*
 * Fills an ArrayAdapter of SupportOption rows from a debate JSON response. loadComments first
 * reads the "r" array into the agree, oppose and total counters, then turns each "d" entry's "c"
 * text into an option. An option is marked supported or opposed when its text starts with the
 * positive or negative marker strings, and those markers are removed from the text. The boolean
 * result tells the caller whether this page held any entries: a null response or an empty "d"
 * array returns false. Rows are inflated from a layout that getView casts to CommentItemView.
 */
package com.evrotia.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.evrotia.app.entity.SupportOption;
import com.evrotia.app.news.R;
import com.evrotia.app.view.CommentItemView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DebateAdapter extends ArrayAdapter<SupportOption> {
    private static String positiveTag = "#我是正方#";
    private static String positiveText = "我是正方";
    private static String negativeTag = "#我是反方#";
    private static String negativeText = "我是反方";

    /**
     * These public counters keep the last values that parseCounts read, and they start at 0.
     */
    public int agreeCount;
    public int opposeCount;
    public int totalCount;

    public DebateAdapter(Context context) {
        super(context, 0);
        agreeCount = 0;
        opposeCount = 0;
        totalCount = 0;
    }

    public int getAgreeCount() {
        return agreeCount;
    }

    public boolean loadComments(JSONObject debateComments) throws JSONException {
        boolean hasNext;
        if (debateComments == null) {
            hasNext = false;
        } else {
            // Set counts
            parseCounts(debateComments);
            hasNext = parseComments(debateComments);
        }
        return hasNext;
    }

    private boolean parseComments(JSONObject resultJson) throws JSONException {
        JSONArray array = resultJson.getJSONArray("d");
        boolean hasNext;
        if (array.length() == 0) {
            hasNext = false;
        } else {
            for (int i = 0; i < array.length(); i++) {
                SupportOption option = new SupportOption();
                JSONObject commentJson = array.getJSONObject(i);
                option.setLabel(commentJson.getString("c"));
                // A label that starts with a marker but does not end with one has every occurrence
                // of both marker forms removed. A label that both starts and ends with a marker,
                // such as one that is only the marker, becomes the tag form. Labels with neither
                // marker keep their text, and setSupported is not called on them.
                if (option.getLabel().startsWith(positiveTag) || option.getLabel().startsWith(positiveText)) {
                    option.setSupported(true);
                    if (!option.getLabel().endsWith(positiveTag) && !option.getLabel().endsWith(positiveText)) {
                        option.setLabel(option.getLabel().replace(positiveTag, "").replace(positiveText, ""));
                    } else {
                        option.setLabel(positiveTag);
                    }
                } else if (option.getLabel().startsWith(negativeTag) || option.getLabel().startsWith(negativeText)) {
                    option.setSupported(false);
                    if (!option.getLabel().endsWith(negativeTag) && !option.getLabel().endsWith(negativeText)) {
                        option.setLabel(option.getLabel().replace(negativeTag, "").replace(negativeText, ""));
                    } else {
                        option.setLabel(negativeTag);
                    }
                }
                add(option);
            }
            hasNext = true;
        }
        return hasNext;
    }

    private void parseCounts(JSONObject resultJson) throws JSONException {
        JSONArray commentCountJson = resultJson.getJSONArray("r");
        // At least three entries are needed, read as agree, oppose and total at indexes 0, 1 and
        // 2. With fewer, every counter keeps its previous value.
        if (commentCountJson == null || commentCountJson.length() <= 2) {
            return;
        }
        totalCount = commentCountJson.optInt(2);
        opposeCount = commentCountJson.optInt(1);
        agreeCount = commentCountJson.optInt(0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The view is inflated without a parent, and the cast below requires the layout root
            // to be a CommentItemView.
            convertView = View.inflate(getContext(), R.layout.qiang_diao_comment, null);
        }
        CommentItemView commentItemView = (CommentItemView) convertView;
        commentItemView.bind(getItem(position));
        return commentItemView;
    }
}
