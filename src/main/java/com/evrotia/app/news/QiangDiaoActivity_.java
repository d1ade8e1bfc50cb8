/*
 * A subclass of NewsTabFragment that sets the qiang_diao layout after the parent's onCreate. It
 * then binds a ViewStub and a CommentListView and calls registerDownloadReceiver. Every
 * setContentView overload repeats that binding.
 */
package com.evrotia.app.news;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.evrotia.app.view.CommentListView;

public final class QiangDiaoActivity_
    extends NewsTabFragment
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qiang_diao);
    }

    /**
     * Does nothing; no fields are restored from saved state.
     */
    private void restoreState(Bundle savedInstanceState) {
    }

    private void initViews() {
        liveStub = ((ViewStub) findViewById(R.id.favorComment));
        newsPanel = ((CommentListView) findViewById(R.id.qiangDiao));
        // Called after both fields are bound, and again on every setContentView call.
        registerDownloadReceiver();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initViews();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initViews();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initViews();
    }

}
