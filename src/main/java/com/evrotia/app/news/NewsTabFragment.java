/*
 * A tabbed activity with three tab titles. Index 0 shows the comment panel newsPanel, and any
 * other index shows a second list view whose data source is switched to that index. The second
 * view is inflated lazily from liveStub. currentPanel tracks the visible panel, and refresh,
 * last-item, pause, busy and theme calls go to it. Reply input callbacks and the back key only act
 * on newsPanel. newsPanel and liveStub must be set before registerDownloadReceiver runs, because
 * that method is what makes currentPanel non-null.
 */
package com.evrotia.app.news;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;

import com.evrotia.app.common.BaseListActivity;
import com.evrotia.app.data.ThemeHelper;
import com.evrotia.app.view.BaseNewsListView;
import com.evrotia.app.view.CommentListView;
import com.evrotia.app.view.NewsListView;
import com.evrotia.app.widgets.TextEditPanel.TextEditCallback;

public class NewsTabFragment extends BaseListActivity implements
		com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener, com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2,
		TextEditCallback {

	CommentListView newsPanel;

	ViewStub liveStub;

	private BaseNewsListView currentPanel;

	private NewsListView liveView;

	private String tabTitles[] = new String[] {"互呛", "热评", "排行"};

	/**
	 * Initialises newsPanel and makes it current before selecting getFirstIndex(). This keeps
	 * currentPanel non-null for every forwarded call, even when the first index is not 0.
	 */
	void registerDownloadReceiver() {
		titleBar.setTitle("热点辩论");
		newsPanel.init(this, imageCache);
		currentPanel = newsPanel;
		setCurrentIndex(getFirstIndex());
	}

	public void setSupporter(boolean supporter) {
		newsPanel.setSupporterMode(supporter);
	}

	@Override
	public String[] getItemTitles() {
		return tabTitles;
	}

	@Override
	protected AbsListView getListView() {
		return (AbsListView) currentPanel.getListView().getRefreshableView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back only closes the reply input when the comment panel is showing and its input is
		// open. In every other case the key falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && currentPanel == newsPanel
				&& newsPanel.isInputVisible()) {
			newsPanel.onClose();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void setCurrentIndex(int index) {
		if (index == 0) {
			// liveView is still null here if index 0 is chosen before any other tab; switchPanel
			// skips hiding a null panel.
			switchPanel(liveView, newsPanel);
		} else {
			// A ViewStub can only be inflated once, so the view is created on the first non-zero
			// index and reused afterwards. For example, choosing tab 2 inflates it, and choosing
			// tab 1 later only calls switchDataSource(1).
			if (liveView == null) {
				liveView = (NewsListView) liveStub.inflate();
				liveView.init(this, imageCache);
			}
			switchPanel(newsPanel, liveView);
			liveView.switchDataSource(index);
		}

	}

	@Override
	public void onSubmit(String message, Object extra) {
		newsPanel.onSubmit(message, extra);
	}

	@Override
	public void onReplyOpened() {
		newsPanel.onReplyOpened();
	}

	@Override
	public void onClose() {
		newsPanel.onClose();
	}

	/**
	 * Any activity launched from here first closes the comment input, so it is not left open
	 * behind the new screen.
	 */
	@Override
	public void startActivity(Intent intent) {
		newsPanel.onClose();
		super.startActivity(intent);
	}

	@Override
	public void onPullDownToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase refreshView) {
		currentPanel.onPullDownToRefresh(refreshView);
	}

	@Override
	public void onPullUpToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase refreshView) {
		currentPanel.onPullUpToRefresh(refreshView);
	}

	@Override
	public void onLastItemVisible() {
		currentPanel.onLastItemVisible();
	}

	@Override
	public int getListPosition() {
		return R.id.columnChannel;
	}

	@Override
	public void pauseCurrent() {
		currentPanel.pauseCurrent();

	}

	@Override
	public boolean isCurrentBusy() {
		return currentPanel.isCurrentBusy();
	}

	/**
	 * Shows the target and makes it current before hiding the old panel, so forwarded calls
	 * already reach the new one. Night mode is re-applied on every switch because the target may
	 * have been hidden during a theme change.
	 */
	private void switchPanel(BaseNewsListView from, BaseNewsListView to) {
		to.setVisibility(View.VISIBLE);

		currentPanel = to;
		currentPanel.setNightMode(ThemeHelper.isNightMode());

		if (from != null) {
			from.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void applyTheme(boolean changeTheme) {
		super.applyTheme(changeTheme);
		// Only the current panel is re-themed here; a hidden panel picks up night mode when
		// switchPanel next shows it.
		applyListTheme(currentPanel.getListView(), changeTheme);
		if (changeTheme) {
			currentPanel.applyNightTheme();
		} else {
			currentPanel.applyDayTheme();
		}
	}
}
