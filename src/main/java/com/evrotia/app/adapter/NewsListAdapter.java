/*
 * A NewsAdapter for a plain news list that only changes item ids to the row position, so ids shift
 * when rows are inserted or removed.
 */
package com.evrotia.app.adapter;

import android.app.Activity;

import com.evrotia.app.db.News;
import com.evrotia.app.news.NewsAdapter;

import java.util.List;

public class NewsListAdapter extends NewsAdapter {

    public NewsListAdapter(Activity context, List<News> items) {
        super(context, items);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
