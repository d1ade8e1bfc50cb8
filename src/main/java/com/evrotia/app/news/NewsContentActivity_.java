/*
 * Drives a news article screen: it reads the article's position, ids and URL from the intent and
 * binds the article, comment and related-content views. It also routes selected
 * NewsContentBaseActivity work across threads. Before the parent's onCreate it creates the
 * ActivityHelper and reads extras; setContentView then runs bindViews, which ends in initViews.
 * showNews is posted to the main thread through handler_, while saveNews and loadNewsFromDb run on
 * the background executor. Each logs a runtime exception rather than throwing it.
 */
package com.evrotia.app.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.evrotia.app.common.ActivityHelper;
import com.evrotia.app.db.News;
import com.evrotia.app.view.DarkAdaptedText;
import com.evrotia.app.widgets.ChannelHeaderView;
import com.evrotia.app.widgets.ListenableScrollView;

import org.json.JSONObject;

public final class NewsContentActivity_ extends NewsContentBaseActivity {
	/**
	 * Created on the main thread with the activity, so posts through it run on the UI thread in
	 * order.
	 */
	private Handler handler_ = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		initHelper(savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newscontent);
	}

	private void initHelper(Bundle savedInstanceState) {
		// Set before the parent's onCreate, so it already exists during the parent's setup.
		commonStub = new ActivityHelper(this);
		readExtras();
	}

	private void bindViews() {
		commentList = (ChannelHeaderView) findViewById(R.id.headerView);
		relatedLayout = (LinearLayout) findViewById(R.id.bodyRest);
		rootView = findViewById(R.id.root);
		commentTitleView = (TextView) findViewById(R.id.textView);
		commentView = (BaseContentToolBar) findViewById(R.id.toolbar);
		bodyLayout = (LinearLayout) findViewById(R.id.bodyPreview);
		timeView = (TextView) findViewById(R.id.pubTimeText);
		sourceView = (TextView) findViewById(R.id.sourceText);
		commentLayout = (LinearLayout) findViewById(R.id.commentList);
		adView = (DarkAdaptedText) findViewById(R.id.textAd);
		titleView = (TextView) findViewById(R.id.titleView);
		introView = (TextView) findViewById(R.id.introductionText);
		videoLabel = (TextView) findViewById(R.id.clickToPlayText);
		contentLayout = (ViewGroup) findViewById(R.id.innerLayout);
		videoCover = (ImageView) findViewById(R.id.videoImage);
		commentDivider = findViewById(R.id.imageView);
		scrollView = (ListenableScrollView) findViewById(R.id.scrollView);
		moreButton = findViewById(R.id.restContentBtn);
		// Held as an uninflated ViewStub; once inflated, a stub removes itself from the layout, so
		// this reference only stands for the placeholder.
		commentStub = (ViewStub) findViewById(R.id.starter);
		View view = findViewById(R.id.videoImage);
		if (view != null) {
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					playVideo(view);
				}
			});
		}
		view = findViewById(R.id.restContentBtn);
		if (view != null) {
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					showRelated();
				}
			});
		}
		// The share button gets a handler but is not kept in a field.
		view = findViewById(R.id.shareBtn);
		if (view != null) {
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					share(view);
				}
			});
		}
		// Runs after every field and click handler is set.
		initViews();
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

	/**
	 * Keys map as written: position to requestedPosition, newsId to ADD_REPLY_PLACEHOLDER,
	 * channelId to channelId and channelName to articleUrl. An absent key or wrong type leaves the
	 * field unchanged; newsId is cast to Integer, so a long value under that key is logged and
	 * skipped.
	 */
	private void readExtras() {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			if (extras.containsKey("position")) {
				try {
					requestedPosition = (java.lang.Integer) extras.get("position");
				} catch (ClassCastException e) {
					Log.e(NewsContentActivity_.class.getSimpleName(),
							"Could not cast extra to expected type, the field is left to its default value",
							e);
				}
			}
			if (extras.containsKey("newsId")) {
				try {
					ADD_REPLY_PLACEHOLDER = (java.lang.Integer) extras.get("newsId");
				} catch (ClassCastException e) {
					Log.e(NewsContentActivity_.class.getSimpleName(),
							"Could not cast extra to expected type, the field is left to its default value",
							e);
				}
			}
			if (extras.containsKey("channelId")) {
				try {
					channelId = (java.lang.Integer) extras.get("channelId");
				} catch (ClassCastException e) {
					Log.e(NewsContentActivity_.class.getSimpleName(),
							"Could not cast extra to expected type, the field is left to its default value",
							e);
				}
			}
			if (extras.containsKey("channelName")) {
				try {
					articleUrl = castExtra(extras.get("channelName"));
				} catch (ClassCastException e) {
					Log.e(NewsContentActivity_.class.getSimpleName(),
							"Could not cast extra to expected type, the field is left to its default value",
							e);
				}
			}
		}
	}

	@Override
	public void setIntent(Intent newIntent) {
		// Re-reading makes a newer intent's extras replace the fields; keys it lacks keep their
		// earlier values.
		super.setIntent(newIntent);
		readExtras();
	}

	/**
	 * Erasure makes this cast a no-op; the type check happens at the caller's assignment, inside
	 * its try block.
	 */
	private <T> T castExtra(Object object) {
		return (T) object;
	}

	@Override
	public void showNews(final News news) {
		handler_.post(new Runnable() {
			@Override
			public void run() {
				try {
					NewsContentActivity_.super.showNews(news);
				} catch (RuntimeException e) {
					Log.e(NewsContentActivity_.class.getSimpleName(),
							"A runtime exception was thrown while executing code in a runnable",
							e);
				}
			}
		});
	}

	@Override
	public void saveNews(final JSONObject object, final boolean firstPage) {
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					NewsContentActivity_.super.saveNews(object, firstPage);
				} catch (RuntimeException e) {
					Log.e(NewsContentActivity_.class.getSimpleName(),
							"A runtime exception was thrown while executing code in a runnable",
							e);
				}
			}
		});
	}

	@Override
	public void loadNewsFromDb() {
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					NewsContentActivity_.super.loadNewsFromDb();
				} catch (RuntimeException e) {
					Log.e(NewsContentActivity_.class.getSimpleName(),
							"A runtime exception was thrown while executing code in a runnable",
							e);
				}
			}
		});
	}

}
