/*
 * Stand-in for the PullToRefresh library's PullToRefreshListView (not served by any registry): a
 * ListView that can be pulled to refresh. As the library's list does, the list holds a loading header
 * of its own (hidden, not selectable) before any header the app adds.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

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
        FrameLayout frame = new FrameLayout(context);
        ProgressBar loading = new ProgressBar(context);
        loading.setVisibility(View.GONE);
        frame.addView(loading);
        view.addHeaderView(frame, null, false);
        return view;
    }
}
