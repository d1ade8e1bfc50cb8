/*
 * Shows a live program preview: the program's details from the local database, a pull-to-refresh
 * list of its comments from a remote API, a panel for posting comments or replies, a note toggle
 * and a share dialog. Data flows setupViews → loadProgramFromDb → refresh2 → loadPage → loadStats,
 * whose success callback calls loadComments, which ends in showComments. The loadingStats and
 * loadingComments flags drop repeat requests while one is in flight instead of queueing them.
 * setupViews expects program and the view fields to be set already.
 */
package com.evrotia.app.news;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.analytics.tracking.android.EasyTracker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evrotia.app.adapter.ChatAdapter;
import com.evrotia.app.common.DensityUtils;
import com.evrotia.app.common.NewsApplicationBase;
import com.evrotia.app.data.CombiningRequestBuilder;
import com.evrotia.app.db.DaoSession;
import com.evrotia.app.db.Live;
import com.evrotia.app.entity.Feedback;
import com.evrotia.app.entity.LiveGame;
import com.evrotia.app.service.LiveNotifyHelper;
import com.evrotia.app.share.ShareAgent;
import com.evrotia.app.share.ShareLauncher;
import com.evrotia.app.view.AutofitTextView;
import com.evrotia.app.view.LiveCommentHeaderView;
import com.evrotia.app.widgets.TextEditPanel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.acra.ACRA;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LivePreviewActivity extends NewsBaseActivity2 implements PullToRefreshBase.OnRefreshListener2, TextEditPanel.TextEditCallback {
	/**
	 * Number of newest comments asked for on a fresh load; older pages are asked for by the last
	 * chat id instead.
	 */
	final int pageSize	= 30;

	LiveGame program;

	String errorMessage;

	PullToRefreshListView refreshList;

	AutofitTextView titleView;

	TextView subtitleView, timeView, favoriteButton;

	ImageView coverImage;

	TextEditPanel commentPanel;

	NewsTitleBar loadingView;

	// Show the comments.
	private ListView listView;

	private ChatAdapter adapter;

	private LiveCommentHeaderView headerView;

	private Live live;

	/**
	 * Cleared only in the comment callback's finally block, so a request whose callback never runs
	 * keeps further comment loads blocked.
	 */
	private boolean loadingComments = false;

	private boolean loadingStats = false;

	private ShareLauncher shareManager;

	private CombiningRequestBuilder apiClient;

	@Override
	void refresh() {
		// Reloads the stats and the first comment page, replacing the list's contents.
		refresh2();
	}
	
	void setupViews() {
		apiClient = new CombiningRequestBuilder(this);

		listView = refreshList.getRefreshableView();
		refreshList.setOnRefreshListener(this);

		adapter = new ChatAdapter(this);
		headerView = LiveCommentHeaderView.create(adapter.chatCount(), this);
		// Header and footer are added before setAdapter, which older Android ListView versions
		// require.
		listView.addHeaderView(headerView, null, false);

		// Blank footer below the list.
		TextView footerView = new TextView(this);
		footerView.setText(" ");
		footerView.setEnabled(false);
		// The footer has no visible text; its height comes from this text size, a 50 dip value
		// converted to pixels.
		footerView.setTextSize(DensityUtils.dipToPx(this, 50.0F));
		listView.addFooterView(footerView, null, false);

		listView.setAdapter(adapter);

		loadProgramFromDb();

		// Start loading data from remote.
		refresh2();
	}

	void refresh2() {
		loadPage(false);
	}

	void loadProgramFromDb() {
		try {
			DaoSession daoSession = NewsApplicationBase.getDaoSessionFrom(getBaseContext());

			// Looks up the stored row by program id; if none exists but the program has a title,
			// the program is converted and saved, so later updates in saveFavorite have a row to
			// change. Any exception is swallowed, leaving live possibly null and the views
			// unbound.
			live = daoSession.load(Live.class, Long.valueOf(program.getId()));

			if(live != null || !TextUtils.isEmpty(program.getTitle())) {
				if(live == null) {
					live = program.toLive();
					daoSession.insertOrReplace(live);
				}
				
				bindProgram();
			} else {
				showToast("未知错误");
			}
		} catch(Exception ne) {}
	}

	/**
	 * Needs live to be non-null. It also re-enables the clicks that toggleFavorite disables.
	 */
	void bindProgram() {
		// Update title.
		titleView.setText(program.getMatchTitle());
		// Update introduction.
		subtitleView.setText(program.getDescription());

		timeView.setText(formatTime());

		// Update favorite button
		int preview = live.getShouldNote() ? R.drawable.preview_to_note
															: R.drawable.preview_normal;

		coverImage.setImageResource(preview);
		coverImage.setClickable(true);

		favoriteButton.setClickable(true);
	}

	public String formatTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(live.getStartTime());
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		// Calendar months start at zero, hence the +1. Only minutes are padded: 9:07 on March 5
		// gives "3/5 9:07".
		int month = calendar.get(Calendar.MONTH) + 1;
		int date = calendar.get(Calendar.DATE);
		String result = month + "/" + date + " ";
		if (minute < 10)
			result += hour + ":0" + minute;
		else
			result += hour + ":" + minute;
		return result;
	}

	private void loadPage(boolean append) {
		// Comments are never fetched directly; they load only after the stats request succeeds.
		loadStats(append);
	}

	private void loadComments(final boolean append) {
		if (!this.loadingComments) {
			this.loadingComments = true;
			showProgress();

			String url = buildCommentUrl(append);

			apiClient.load(url, JSONArray.class, new AjaxCallback<JSONArray>() {
				@Override
				public void callback(String urll, JSONArray json, AjaxStatus status) {
					// The finally block stops the refresh indicator and clears the flag even if
					// showComments throws.
					try {
						showComments(json, append);
					} finally {
						refreshList.onRefreshComplete();
						loadingComments = false;
					}
				}
			});
		}
	}

	private void loadStats(final boolean append) {
		if(!this.loadingStats) {
			this.loadingStats = true;

			String url = "http://api.example/live/program/"
					+ program.getId() + "/stat";

			apiClient.load(url, JSONObject.class, new AjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject json, AjaxStatus status) {	
					// A null result means the request failed; comments are skipped, and clearing
					// the flag lets a later pull retry.
					if(json == null) {
						// Allow a later retry after a failed request.
						loadingStats = false;
						refreshList.onRefreshComplete();
						return;
					}

					try {
						// Update the comment count, then load the comments.
						int totalComments = json.optInt("cc", 0);
						headerView.setCount(totalComments);
						// Runs while loadingStats is still true; loadComments has its own flag,
						// and any exception here is swallowed before the finally resets
						// loadingStats.
						loadComments(append);
					} catch(Exception e) {} 
					finally {
						loadingStats = false;
					}
				}
			});
		}
	}

	private String buildCommentUrl(boolean isMore) {
		// Appending asks for comments before the adapter's last chat id; otherwise the newest
		// pageSize items, e.g. program 12 gives ".../12/default/30".
		if(isMore) {
			int lastId = adapter.lastChatId();
			return "http://api.example/comment/program/"
					+ program.getId() + "/default/prev/" + lastId;
		} else {
			return "http://api.example/comment/program/"
					+ program.getId() + "/default/" + pageSize;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open comment panel and only leaves the screen when it is hidden.
		if (commentPanel.getVisibility() == View.VISIBLE) {
			onClose();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void applyTheme(boolean changeWindowTheme) {
		super.applyTheme(changeWindowTheme);
		commentPanel.applyTheme();
	}

	private void showComments(JSONArray json, boolean hasPrev) {
		dismissProgress();

		if(json == null) {
			showErrorView();
			return;
		}
		try {
			// Appended pages are parsed onto the existing chats; a fresh load replaces them all. A
			// parse failure is reported through ACRA and shown as errorMessage.
			if (hasPrev) {
				adapter.parseChats(json);
			} else {
				adapter.replaceFromJson(json);
			}
			adapter.notifyDataSetChanged();
			// Refresh the header from the adapter.
			headerView.updateCount(adapter, hasPrev);
		} catch (JSONException je) {
			ACRA.getErrorReporter().handleException(je);
			showToast(errorMessage);
		}
	}

	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void dismissProgress() {
		super.dismissProgress();
	}

	public void replyTo(Feedback feedback) {
		onReplyOpened();
		// The feedback is kept as pending data so onSubmit can turn the post into a reply.
		commentPanel.setPendingData(feedback);
	}

	@Override
	public void onReplyOpened() {
		commentPanel.setVisibility(View.VISIBLE);
		// The comment panel and the title bar swap visibility, and the keyboard follows the panel.
		loadingView.setVisibility(View.INVISIBLE);
		showKeyboard();
	}

	@Override
	public void onClose() {
		commentPanel.setVisibility(View.INVISIBLE);
		loadingView.setVisibility(View.VISIBLE);
		keyboard.hide();
	}

	void toggleFavorite() {
		EasyTracker.getTracker().sendEvent("LivePreview",
																					 "press",
																					 "previewImage",
																					 0L);
		// Show progress
		showProgress();
		// Disable clicks while saving.
		coverImage.setClickable(false);
		favoriteButton.setClickable(false);

		// Fire a toggle.
		live.setShouldNote(!live.getShouldNote());
		saveFavorite();
		LiveNotifyHelper.updateSubscription(this, live);
	}

	void saveFavorite() {
		DaoSession daoSession = NewsApplicationBase.getDaoSessionFrom(this);
		// Updates the existing row rather than inserting, relying on loadProgramFromDb having
		// stored it.
		daoSession.update(live);

		bindProgram();
		dismissProgress();
	}

	@Override
	public void onSubmit(String content, Object pendingData) {
		showProgress();

		String url = "http://api.example/comment/program/"
			+ program.getId() + "/text";
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("nickname", "网友");
		params.put("from", 3);

		// A reply gets the comment's id as parentId when it has one (a chat added locally has
		// none). Its text is always prefixed, so "hi" to user A is posted as "@A : hi".
		if(pendingData != null && pendingData instanceof Feedback) {
			Feedback feedback = (Feedback)pendingData;
			if(feedback.getId() > 0) {
				params.put("parentId", feedback.getId());
			}

			content = "@" + feedback.getNickname() + " : " + content;
		}

		params.put("content", content);

		// A final copy is needed because content was reassigned and the callback must capture it.
		final String posted = content;

		apiClient.loadWithParams(url, params,
														 String.class,
														 new AjaxCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {

				dismissProgress();

				// Only 2xx codes count as success; the new chat is added locally instead of
				// reloading the list.
				if ((status.getCode() >= 200) && (status.getCode() < 300)) {
					adapter.addLiveChat("网友", posted);
					adapter.notifyDataSetChanged();
					// Increase the comment counter.
					headerView.increment();

					commentPanel.clearText();
					// Clearing pending data makes the next submission a plain comment rather than
					// another reply.
					commentPanel.setPendingData(null);

					showToast("评论发表成功");
				} else {
					// Show error message.
					showToast("评论发表失败，请检查您的网络设置后重试");
				}
			}
		});
	}

	protected void shareProgram(View iv) {
		// Sharing is skipped when no stored row was loaded. The text joins the start time and
		// title, e.g. "03.05 09:07《Title》".
		if (live != null) {
			ShareAgent.ShareInfo shareInfo = new ShareAgent.ShareInfo();
			SimpleDateFormat sdf = new SimpleDateFormat("MM.dd HH:mm");
			String showTime = sdf.format(live.getStartTime());

			if(program.hasTeams()) {
				shareInfo.title = program.getTitle() + " " + program.getDisplayTitle();
			} else {
				shareInfo.title = program.getTitle();
			}

			shareInfo.subtitle = "http://share.example/liveroom.html?lid=" + live.getId();

			shareInfo.text = showTime + "《" + shareInfo.title + "》";
			shareInfo.footer = shareInfo.text;
			shareInfo.type = 2;
			// The launcher is kept in a field so onActivityResult can forward share results to it.
			shareManager = new ShareLauncher();
			shareManager.showShareDialog(this, shareInfo);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(shareManager != null) {
			shareManager.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onRetry() {
		refresh();
	}

	@Override
	public boolean isEmpty() {
		// Also true before setupViews has created the adapter.
		return adapter == null || adapter.getCount() == 0;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		refresh2();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Pulling up appends older comments, still going through the stats request first.
		loadPage(true);
	}
}
