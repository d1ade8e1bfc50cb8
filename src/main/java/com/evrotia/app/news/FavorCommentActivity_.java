/*
 * Sets up CommentBaseActivity's favourite-comments screen. It fills text and tab arrays from app
 * resources before the base onCreate runs, then inflates favor_fragment. Every setContentView
 * overload binds the pull-to-refresh list and calls initListView.
 */
package com.evrotia.app.news;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public final class FavorCommentActivity_ extends CommentBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        initFromBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favor_fragment);
    }
    
    /**
     * Despite its parameter, this reads only app resources and never the bundle.
     */
    private void initFromBundle(Bundle savedInstanceState) {
        final Resources resources_ = getResources();
        noDataMessage = resources_.getString(R.string.noMoreComment);
        webErrorTips = resources_.getString(R.string.web_error_tips);
        // Tab titles and tab keys are loaded from two separate resource arrays.
        tabTitles = resources_.getStringArray(R.array.favorCommentNames);
        tabKeys = resources_.getStringArray(R.array.favorCommentIds);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        bindViews();
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        bindViews();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        bindViews();
    }

    private void bindViews() {
        // initListView runs after listView has been assigned, so it can use the found view. A
        // layout without this id leaves listView null.
        listView = ((PullToRefreshListView) findViewById(R.id.favorCommentsContainer));
        initListView();
    }

}
