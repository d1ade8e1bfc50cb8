/*
 * Keyword search screen for news. search() reads the typed keyword, requests the first page as
 * JSON through AQuery, builds a HighlightNewsAdapter from the parsed list, and installs it with
 * item-click and refresh listeners. A pull to refresh requests more results for the same keyword,
 * using the adapter's channel name, and appends them. toggle fades between the search bar and the
 * icon state, and updateVisibility applies the final visibilities when an animation ends. The view
 * fields are used without null checks, so they must be bound before any of these handlers runs.
 */
package com.evrotia.app.news;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evrotia.app.adapter.HighlightNewsAdapter;
import com.evrotia.app.data.AppHelper;
import com.evrotia.app.db.News;

import java.util.ArrayList;

import org.json.JSONObject;

public class NewsSearchActivity extends BaseNewsActivity implements AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener<ListView> {

	com.androidquery.AQuery client;
	Button actionButton;
	EditText searchInput;
	PullToRefreshListView listView;
	ProgressBar progressBar;
	ImageView backIcon;
	ImageView searchIcon;

	HighlightNewsAdapter adapter;
	private Animation fadeInAnim;
	private Animation fadeOutAnim;

	public NewsSearchActivity() {
		// AQuery is built in the constructor with this activity as its context, before onCreate.
		client = new com.androidquery.AQuery(this);

	}

	/**
	 * onActionClick tests the button label against this prefix to decide between closing the bar
	 * and searching.
	 */
	private final String cancelText = "取消";

	private final String searchText = "搜索";

	private String keyword;

	/**
	 * With the cancel label, this hides the bar and keyboard; with any other label, it runs a
	 * search.
	 */
	void onActionClick() {
		if (actionButton.getText().toString().startsWith(cancelText)) {
			toggle(false);
			setKeyboardVisible(false);
		} else {
			search();
		}
	}

	void showSearchBar() {
		toggle(true);
		setKeyboardVisible(true);
	}

	void exit() {
		finish();
	}

	void updateActionText() {
		// An empty input shows the cancel label; any typed text switches to the search label.
		String text = TextUtils.isEmpty(searchInput.getText()) ? cancelText : searchText;
		actionButton.setText(text);
	}

	void initSearch() {

		// The progress bar is shown and then hidden again at once by resetSearch, which leaves the
		// keyboard open.
		showProgress();
		resetSearch();

	}

	void resetSearch() {
		setKeyboardVisible(true);
		hideProgress();
	}

	@Override
	public void onItemClick(AdapterView<?> view, View view1, int position, long id) {
		// Reads the item through the clicked AdapterView's own adapter, so the position matches
		// whatever that adapter holds.
		News news = (News) view.getAdapter().getItem(position);
		Intent intent = new Intent(this, ContentActivity_.class);
		intent.putExtra("channelId", news.getChannelId());
		intent.putExtra("newsId", news.getArticleId());
		// startActivity is the override below, which already calls AppHelper.pushLeft, so the next
		// line makes a second call.
		startActivity(intent);
		AppHelper.pushLeft(this);

	}

	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	private void setKeyboardVisible(boolean isShow) {
		// Focus is requested first so the input can receive the soft keyboard; it also runs before
		// hiding.
		searchInput.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (isShow) {
			imm.showSoftInput(searchInput, 0);
		} else {
			imm.hideSoftInputFromWindow(searchInput.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	/**
	 * The animation is loaded once and reused, but its listener is replaced on every call, so only
	 * the most recent showSearchBar value is applied when it ends.
	 */
	private Animation getFadeIn(final boolean showSearchBar) {
		if (fadeInAnim == null) {
			fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		}
		fadeInAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				updateVisibility(showSearchBar);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		return fadeInAnim;
	}

	/**
	 * With true, the input and button become visible and both icons invisible; with false, the
	 * reverse. INVISIBLE keeps each view's layout space.
	 */
	private void updateVisibility(boolean showSearchBar) {
		searchIcon.setVisibility(showSearchBar ? View.INVISIBLE : View.VISIBLE);
		searchInput.setVisibility(showSearchBar ? View.VISIBLE : View.INVISIBLE);
		actionButton.setVisibility(showSearchBar ? View.VISIBLE : View.INVISIBLE);
		backIcon.setVisibility(showSearchBar ? View.INVISIBLE : View.VISIBLE);
	}

	private Animation getFadeOut(final boolean showSearchBar) {
		if (fadeOutAnim == null) {
			fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		}
		fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				updateVisibility(showSearchBar);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		return fadeOutAnim;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Every path out of this method, including the early returns, ends with listView.onRefreshComplete().
		if (TextUtils.isEmpty(keyword)) {
			showToast("关键不能为空");
			listView.onRefreshComplete();
			return;
		}
		// With no adapter, no first search has succeeded; if hasResultText is false, no further
		// page is requested.
		if (adapter == null || !adapter.hasResultText()) {
			showToast("没有下一页");
			listView.onRefreshComplete();
			return;
		}
		final String category = adapter == null ? "" : adapter.getChannelName();
		String urlFormat = "http://news.example/n/_%s/kw/_%s/Interface/INewsList.ashx";
		// The channel name fills the first placeholder unencoded and the keyword the second,
		// encoded, so a keyword of "a b" is sent as "a%20b".
		String url = String.format(urlFormat, category, Uri.encode(keyword));
		client.ajax(url, JSONObject.class, new com.androidquery.callback.AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject result, com.androidquery.callback.AjaxStatus status) {
				// The progress bar is hidden whatever the outcome.
				hideProgress();
				// Any status other than 200 counts as a failure, and the refresh indicator is
				// still released.
				if (status.getCode() != 200) {
					showToast("网络错误");
					listView.onRefreshComplete();
				} else {
					ArrayList<News> newsListItems = NewsAdapter.parseNewsList(result);
					if (newsListItems == null || newsListItems.size() == 0) {
						showToast("没有新增资讯");
						listView.onRefreshComplete();
					} else {
						// New items are appended to the existing adapter rather than replacing it,
						// then the list is told to redraw.
						adapter.setPattern(keyword);
						adapter.parseNews(result);
						adapter.addNews(newsListItems);
						adapter.notifyDataSetChanged();
						listView.onRefreshComplete();
						showToast("新增" + newsListItems.size() + "条资讯.");
					}
				}
			}
		});
	}

	private void search() {
		// Kept in a field so later onRefresh pages use this keyword even if the input text changes
		// afterwards.
		keyword = searchInput.getText().toString();
		if (TextUtils.isEmpty(keyword)) {
			showToast("关键不能为空");
			return;
		}
		showProgress();
		// The bar and keyboard are put away before the request, so the results are visible when
		// they arrive.
		toggle(false);
		setKeyboardVisible(false);
		final NewsSearchActivity activity = this;
		String urlFormat = "http://news.example/kw/_%s/Interface/INewsList.ashx";
		String url = String.format(urlFormat, Uri.encode(keyword));
		client.ajax(url, JSONObject.class, new com.androidquery.callback.AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject result, com.androidquery.callback.AjaxStatus status) {
				hideProgress();
				if (status.getCode() != 200) {
					showToast("网络错误");
				} else {
					ArrayList<News> newsListItems = NewsAdapter.parseNewsList(result);
					// The adapter field is replaced even when the result is empty, but it is
					// attached to the list only when items exist.
					adapter = new HighlightNewsAdapter(activity, newsListItems);
					if (newsListItems == null || newsListItems.size() == 0) {
						showToast("非常抱歉，没有查找到相关资讯.");
					} else {
						adapter.setPattern(keyword);
						adapter.parseNews(result);
						listView.setAdapter(adapter);
						listView.setOnItemClickListener(activity);
						// The refresh listener is registered only after a non-empty first page, so
						// pulling does nothing before that.
						listView.setOnRefreshListener(activity);
						showToast("新增" + newsListItems.size() + "条资讯.");
					}
				}
			}
		});
	}

	private void hideProgress() {
		progressBar.setVisibility(View.GONE);
	}

	private void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
	}

	private void toggle(final boolean showSearchBar) {
		Animation fadeIn = getFadeIn(showSearchBar);
		Animation fadeOut = getFadeOut(showSearchBar);
		// The same two Animation objects are shared: the button and input get one, and both icons
		// get the opposite one.
		actionButton.startAnimation(showSearchBar ? fadeIn : fadeOut);
		searchInput.startAnimation(showSearchBar ? fadeIn : fadeOut);
		searchIcon.startAnimation(showSearchBar ? fadeOut : fadeIn);
		backIcon.startAnimation(showSearchBar ? fadeOut : fadeIn);
	}

	@Override
	public void finish() {
		super.finish();
		// The transition is applied right after finishing so it governs this screen's exit.
		AppHelper.pushRight(this);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Every launch from this activity, including onItemClick, applies the push-left
		// transition.
		AppHelper.pushLeft(this);
	}

}
