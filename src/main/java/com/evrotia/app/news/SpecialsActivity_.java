/*
 * List screen that, whenever its layout is set, binds the specials container as the
 * pull-to-refresh list and then calls attachDownloadListener. onCreate passes state to the parent
 * first and sets the specials layout last, so this binding happens after the parent has been
 * created.
 */
package com.evrotia.app.news;

import android.os.Bundle;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public final class SpecialsActivity_ extends com.evrotia.app.news.NewsListFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		restoreState(savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.specials);
	}

	private void restoreState(Bundle savedInstanceState) {
	}

	private void bindViews() {
		listView = ((PullToRefreshListView) findViewById(R.id.specialsContainer));
		// Called after listView is assigned, and again on any later setContentView.
		attachDownloadListener();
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
}
