/*
 * Stand-in for the PullToRefresh library's PullToRefreshListView (not served by any registry): a
 * ListView that can be pulled to refresh. As the library's list does, the list holds the frame of its loading
 * header (empty here, so of no height, and not selectable) before any header the app adds.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView view = new ListView(context, attrs);
        view.setId(android.R.id.list);
        view.addHeaderView(new FrameLayout(context), null, false);
        return view;
    }
}
