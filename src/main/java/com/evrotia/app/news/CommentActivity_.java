/*
 * Reads the news id, query URL and channel id from the launching intent, then inflates the comment
 * layout. Binding assigns the root, tool bar, text panel, header view and pull-to-refresh list,
 * sends clicks on the text panel to resetState, and calls initList once these fields exist.
 * setIntent reads the extras again for a replacement intent.
 */
package com.evrotia.app.news;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evrotia.app.widgets.ChannelHeaderView;
import com.evrotia.app.widgets.TextEditPanel;

public final class CommentActivity_ extends NewsCommentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate so the inherited creation code can use newsId,
		// newsUrl and channelId.
		initExtras(savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
	}

	private void initExtras(Bundle savedInstanceState) {
		readExtras();
	}

	private void bindViews() {
		rootView = findViewById(R.id.root);
		// The view under this id must be a NewsTitleBar or a subclass such as CommentToolBar_; any
		// other type throws ClassCastException while binding.
		bottomBar = (NewsTitleBar) findViewById(R.id.commentToolBar);
		commentInput = (TextEditPanel) findViewById(R.id.textEditFrame);
		inputPanel = (ChannelHeaderView) findViewById(R.id.headerView);
		pullList = (PullToRefreshListView) findViewById(R.id.pullToRefreshView);
		View view;
		// This is the same view as commentInput; tapping it calls resetState.
		view = findViewById(R.id.textEditFrame);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					resetState();
				}
			});
		}
		// Runs after pullList is bound, so the list setup has its view.
		initList();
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only while SdkVersionHelper.getSdkInt() is below 5 is the first back key-down passed to
		// onBackPressed; super.onKeyDown still receives the event.
		if ((com.googlecode.androidannotations.api.SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void readExtras() {
		Intent _intent = getIntent();
		Bundle extras = _intent.getExtras();
		if (extras != null) {
			if (extras.containsKey("newsId")) {
				try {
					// An int extra boxes to Integer and casts cleanly; a value of another type,
					// such as a long, throws ClassCastException, which is logged and newsId keeps
					// its previous value.
					newsId = (Integer) extras.get("newsId");
				} catch (ClassCastException e) {
					Log.e(
							"CommentActivity_",
							"Could not cast extra to expected type, the field is left to its default value",
							e);
				}
			}
			if (extras.containsKey("queryUrl")) {
				try {
					// The extra key is "queryUrl" but the value goes into newsUrl.
					newsUrl = (String) cast(extras.get("queryUrl"));
				} catch (ClassCastException e) {
					Log.e(
							"CommentActivity_",
							"Could not cast extra to expected type, the field is left to its default value",
							e);
				}
			}
			if (extras.containsKey("channelId")) {
				try {
					channelId = (Integer) extras.get("channelId");
				} catch (ClassCastException e) {
					Log.e(
							"CommentActivity_",
							"Could not cast extra to expected type, the field is left to its default value",
							e);
				}
			}
		}
	}

	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		// Re-reading extras lets a replacement intent change newsId, newsUrl and channelId.
		readExtras();
	}

	@SuppressWarnings("unchecked")
	private <T> T cast(Object object) {
		return (T) object;
	}
}
