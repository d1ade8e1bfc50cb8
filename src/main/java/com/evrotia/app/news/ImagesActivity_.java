/*
 * Fills the image grid's URL formats, messages and channel arrays from resources before the
 * parent's onCreate, then inflates the images layout. Its setContentView override binds the
 * pull-to-refresh grid and calls attachDownloadListener.
 */
package com.evrotia.app.news;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

public final class ImagesActivity_ extends ImageGridActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		loadResources(savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.images);
	}

	private void loadResources(Bundle savedInstanceState) {
		Resources resources_ = this.getResources();
		nextPageUrlFormat = resources_.getString(R.string.imageMoreUrl);
		firstPageUrlFormat = resources_.getString(R.string.imageUrl);
		loadErrorMessage = resources_.getString(R.string.imageError);
		noNewDataMessage = resources_.getString(R.string.noMoreTips);
		channelUrls = resources_.getStringArray(R.array.channelNames);
		channelIds = resources_.getStringArray(R.array.channelIds);
		// Requested before any content view is set, as the platform requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Every setContentView overload lands here, so the grid field is set before
	 * attachDownloadListener runs.
	 */
	private void bindViews() {
		gridView = ((PullToRefreshGridView) findViewById(R.id.images));
		attachDownloadListener();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		bindViews();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		bindViews();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		bindViews();
	}

}
