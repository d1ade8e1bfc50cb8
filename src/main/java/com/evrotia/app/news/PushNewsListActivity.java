/*
 * Shows a pushed news list, plus up to three live programs in a list header. initViews picks the
 * title image from pushType and adds a header and a "more" footer, then reloadAll hides them,
 * shows loading and fires two independent requests through the shared loader. The news callback
 * sets pendingRefresh and fills the list adapter. The live callback builds one row per program
 * inside the header. Either callback calls reloadIfPending, which hides loading only once the news
 * callback has run. Back, goBack and the footer button all lead to the news list activity.
 */
package com.evrotia.app.news;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evrotia.app.adapter.NewsListAdapter;
import com.evrotia.app.common.DensityUtils;
import com.evrotia.app.common.LiveRoomLauncher;
import com.evrotia.app.common.NewsApplicationBase;
import com.evrotia.app.data.AppHelper;
import com.evrotia.app.data.CombiningRequestBuilder;
import com.evrotia.app.data.ThemeHelper;
import com.evrotia.app.data.ViewUtils;
import com.evrotia.app.db.News;
import com.evrotia.app.entity.LiveGame;
import com.evrotia.app.view.DarkAdaptedVerticalLine;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushNewsListActivity extends NewsBaseActivity2 {

	String baseUrl;
	String pushType;

	ImageButton backButton;
	ImageButton closeButton;
	ListView listView;
	ImageView pushTitleImage;

	@Override
	public void onBackPressed() {
		// Opens the news list before the default back handling finishes this activity.
		AppHelper.openNewsList(PushNewsListActivity.this);
		super.onBackPressed();
	}

	private View headerView;
	private View newsTitleView;
	private View liveTitleView;
	private LinearLayout liveListLayout;

	private View moreButtonView;

	private List<News> newsList;

	private List<LiveGame> liveList;

	private View.OnClickListener liveItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			LiveGame item = (LiveGame) v.getTag();
			if (item != null) {
				if (item.isLive()) {
					Intent intent = LiveRoomLauncher.buildPreviewIntent(PushNewsListActivity.this, item);
					startActivity(intent);
				} else {
					Intent intent = LiveRoomLauncher.buildLiveIntent(PushNewsListActivity.this, item);
					startActivity(intent);
				}
			}
		}
	};

	Animation itemAnimation;


	private CombiningRequestBuilder loader = new CombiningRequestBuilder(this);

	public PushNewsListActivity() {
		// pendingRefresh is a boxed Boolean with no initializer, so it would be null here.
		// reloadIfPending unboxes it and would throw on null, so it is set to false before any
		// callback can run.
		pendingRefresh = false;
	}


	void initViews() {

		Log.v("PushListActivity", "pushType=" + pushType);

		// pushType must be non-null or equals throws. Values other than "AM" and "PM" keep the
		// layout's default title image.
		if (pushType.equals("AM")) {
			pushTitleImage.setImageResource(R.drawable.news_push_title1);
		} else if (pushType.equals("PM")) {
			pushTitleImage.setImageResource(R.drawable.news_push_title2);
		}

		LayoutInflater inflater = getLayoutInflater();

		// The header and footer are added here, before loadNews sets any adapter. Older Android
		// list views require that order for header views.
		headerView = inflater.inflate(R.layout.news_push_list_header, null);

		listView.addHeaderView(headerView);
		newsTitleView = headerView.findViewById(R.id.newsListTitle);
		liveTitleView = headerView.findViewById(R.id.liveListTitle);
		liveListLayout = (LinearLayout) headerView.findViewById(R.id.liveList);

		moreButtonView = inflater.inflate(R.layout.more_button, null);

		Button btnMore = (Button) moreButtonView.findViewById(R.id.roundButton);
		btnMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishToNewsList();
			}
		});

		listView.addFooterView(moreButtonView);

		reloadAll();
	}

	protected void openNewsDetail(News item) {
		if (item != null) {

			// An item with no URL opens the article screen by channel and article id. Otherwise
			// the URL itself is opened in the special-page screen.
			if (TextUtils.isEmpty(item.getUrl())) {
				Intent intent = new Intent(this, ContentActivity_.class);
				intent.putExtra("channelId", item.getChannelId());
				intent.putExtra("newsId", item.getArticleId());
				startActivity(intent);
			} else {

				Intent intent = new Intent(this, SpecialActivity_.class);
				intent.putExtra("special_url", item.getUrl());
				startActivity(intent);
			}
		}
	}

	void goBack() {
		finishToNewsList();
	}

	private void finishToNewsList() {
		// finish() only marks the activity to close, so the news list can still be started from it
		// afterwards.
		this.finish();
		Intent intent = new Intent();
		intent.setClass(this, NewsListActivity_.class);
		this.startActivity(intent);
	}



	void openSettings() {
		Intent intent = new Intent();
		intent.setClass(this, SettingsActivity_.class);
		startActivity(intent);
	}



	@Override
	void refresh() {
		reloadAll();
	}

	private void reloadAll() {
		Log.v("PushListActivity", "reload");

		// Hides every section and removes old live rows, so a refresh does not append a second set
		// of rows to liveListLayout. It also resets pendingRefresh, so loading stays up until the
		// news callback runs again.
		moreButtonView.setVisibility(View.GONE);
		headerView.setVisibility(View.GONE);
		newsTitleView.setVisibility(View.GONE);
		liveTitleView.setVisibility(View.GONE);
		liveListLayout.removeAllViews();

		pendingRefresh = false;
		showLoading();

		loadNews();

		loadLiveList();
	}

	List<News> parseNews(String str) {
		try {
			// Any parse failure yields an empty list, so the size check in the callback hides the
			// news section instead of crashing.
			return NewsAdapter.parseNewsList(new JSONObject(str));
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<News>(0);
		}

	}

	void loadNews() {
		// The parameters start with "&", so they extend a query string already present in baseUrl.
		String queryParams =
				"&v=" + NewsApplicationBase.getAppVersionName() + "&imei="
						+ NewsApplicationBase.getAppDeviceId() + "&fid="
						+ NewsApplicationBase.getAppChannel();

		String targetUrl = baseUrl + queryParams;


		loader.load(targetUrl, String.class, new com.androidquery.callback.AjaxCallback<String>() {
			@Override
			public void callback(String url, String result, com.androidquery.callback.AjaxStatus status) {
				Log.i("PushListActivity", "news is loaded: " + result);
				// Set even when the result is null. A failed news request therefore still lets a
				// later live callback hide the loading state.
				pendingRefresh = true;
				if (result != null) {
					newsList = parseNews(result);

					if (newsList != null) {
						NewsListAdapter adapter = new NewsListAdapter(PushNewsListActivity.this,
								newsList);
						listView.setAdapter(adapter);

						LayoutAnimationController lac = new LayoutAnimationController(itemAnimation);
						lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
						// The delay is a fraction of the animation's duration: with a 300 ms
						// itemAnimation, each row starts 120 ms after the previous one.
						lac.setDelay(0.4f);

						listView.setLayoutAnimation(lac);
					}

					if (newsList != null && newsList.size() > 0) {
						headerView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.VISIBLE);
						newsTitleView.setVisibility(View.VISIBLE);
						moreButtonView.setVisibility(View.VISIBLE);
					} else {
						listView.setVisibility(View.GONE);
						newsTitleView.setVisibility(View.GONE);
						moreButtonView.setVisibility(View.GONE);
					}

					reloadIfPending();
				}
			}
		});


	}

	private Boolean pendingRefresh;

	// Ends the loading state only once the news list has arrived.
	private void reloadIfPending() {
		if (pendingRefresh) {
			hideLoading();
		}
	}

	/**
	 * Reads the "l" array and keeps at most its first three entries, so five programs yield three
	 * items. Any exception, even after some items were parsed, returns an empty list.
	 */
	private List<LiveGame> parseLiveList(JSONObject jobj) {

		try {
			JSONArray jarr = jobj.getJSONArray("l");
			List<LiveGame> items = new ArrayList<LiveGame>(jarr.length());

			for (int i = 0; i < jarr.length() && i < 3; i++) {
				JSONObject item = jarr.getJSONObject(i);
				LiveGame info = LiveGame.fromJson(item);

				items.add(info);
			}
			return items;
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<LiveGame>(0);
		}
	}

	private void loadLiveList() {
		// The same fixed URL is requested regardless of pushType, and the loader returns the
		// response parsed as a JSONObject.
		String targetUrl = "http://live.example/now/category/0/programs/app";

		loader.load(targetUrl, JSONObject.class, new com.androidquery.callback.AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject result, com.androidquery.callback.AjaxStatus status) {
				if (result != null) {
					liveList = parseLiveList(result);
					// Rows are built before the visibility checks below, and reloadAll has already
					// cleared the old ones.
					renderLiveList();

					LayoutAnimationController lac = new LayoutAnimationController(itemAnimation);
					lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
					lac.setDelay(0.4f);

					liveListLayout.setLayoutAnimation(lac);

					if (liveList != null && liveList.size() > 0) {
						liveListLayout.setVisibility(View.VISIBLE);
						liveTitleView.setVisibility(View.VISIBLE);
					} else {
						liveListLayout.setVisibility(View.GONE);
						liveTitleView.setVisibility(View.GONE);
					}

					reloadIfPending();
				}
			}
		});

	}


	@Override
	public boolean isTabEnabled() {
		return false;
	}

	private void renderLiveList() {
		// Fresh formatter instances are made on each call, so no formatter state is shared between
		// renders.
		DateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd");
		DateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");

		LayoutInflater inflater = getLayoutInflater();

		LinearLayout.LayoutParams lpDivider =
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
		int l = Math.round(DensityUtils.dpToPx(this, 13.0f));
		lpDivider.setMargins(l, 0, l, 0);

		for (int i = 0; i < liveList.size(); i++) {
			LiveGame info = liveList.get(i);

			View liveItem = inflater.inflate(R.layout.news_push_live_item, null);
			CombiningRequestBuilder aq = new CombiningRequestBuilder(liveItem);

			aq.find(R.id.txtTitle).text((CharSequence) info.getDisplayTitle());
			aq.find(R.id.txtSubTitle).text((CharSequence) info.getSubtitle());
			if (info.getImageUrl() != null) {
				aq.find(R.id.image).image(info.getImageUrl());
			}


			// Started programs hide the date and time and show the live marker. Others show their
			// start time as month/day and 24-hour time.
			if (info.isStarted()) {
				aq.find(R.id.txtDate).gone();
				aq.find(R.id.txtTime).gone();
				aq.find(R.id.liveing).visible();
			} else {
				aq.find(R.id.txtDate).text((CharSequence) DATE_FORMAT.format(info.getStartTime())).visible();
				aq.find(R.id.txtTime).text((CharSequence) TIME_FORMAT.format(info.getStartTime())).visible();
				aq.find(R.id.liveing).gone();
			}
			liveItem.setTag(info);
			liveItem.setOnClickListener(liveItemClickListener);

			// A divider goes before every row except the first, so n programs produce n - 1
			// dividers.
			if (i > 0) {
				DarkAdaptedVerticalLine divider = new DarkAdaptedVerticalLine(this);
				liveListLayout.addView(divider, lpDivider);
			}

			// Rows are created after any earlier applyTheme call, so each row is themed, and its
			// image alpha set, as it is added.
			ThemeHelper.applyImageAlpha((ImageView) liveItem.findViewById(R.id.image),
					ThemeHelper.isNightMode());
			ThemeHelper.applyTheme(liveItem);

			liveListLayout.addView(liveItem);
		}
	}

	@Override
	public void pauseCurrent() {
	}

	@Override
	public void applyTheme(boolean changeTheme) {
		super.applyTheme(changeTheme);
		// The title views are null-checked, but listView is used without a check and must already
		// be set. In night mode the title colour has alpha 0x40, about 25% opacity.
		if (newsTitleView != null) {
			newsTitleView.setBackgroundColor(changeTheme ? 0x40c3c3c3 : 0xc3c3c3);
		}
		if (liveTitleView != null) {
			liveTitleView.setBackgroundColor(changeTheme ? 0x40c3c3c3 : 0xc3c3c3);
		}
		listView.setDividerHeight(0);
		if (changeTheme) {
			listView.setBackgroundColor(ThemeHelper.darkTextColor);
			ViewUtils.setBackgroundColorCompat(this, listView, ThemeHelper.darkTextColor);
		} else {
			listView.setBackgroundColor(ThemeHelper.lightBackgroundColor);
			ViewUtils.setBackgroundColorCompat(this, listView, ThemeHelper.lightBackgroundColor);
		}

		listView.invalidate();

	}


}
