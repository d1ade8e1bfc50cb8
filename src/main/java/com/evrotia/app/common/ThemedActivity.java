package com.evrotia.app.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evrotia.app.data.CombiningRequestBuilder;
import com.evrotia.app.data.ThemeHelper;
import com.evrotia.app.data.ViewUtils;
import com.evrotia.app.entity.SettingsManager;
import com.evrotia.app.news.R;
import com.evrotia.app.view.RefreshStatusView;

/**
 * Base of the app's screens: follows the day/night setting, shows the loading, empty and error
 * states through the layout's refresh tips (R.id.refreshTips), hides and shows the keyboard, and
 * holds the hooks that those states ask the screen (isEmpty, onRetry ...).
 */
public abstract class ThemedActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/** The loading, empty and error states of the screen. */
	protected final StatusHelper helper = new StatusHelper();

	protected final CombiningRequestBuilder requestBuilder = new CombiningRequestBuilder(this);

	protected final Keyboard keyboard = new Keyboard();

	protected View rootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SettingsManager.getInstance(getApplicationContext()).registerListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A mode changed on another screen shows on return.
		applyNightMode();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SettingsManager.getInstance(getApplicationContext()).unregisterListener(this);
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		rootView = findViewById(R.id.root);
		if (rootView == null) {
			rootView = findViewById(android.R.id.content);
		}
		helper.attach((RefreshStatusView) findViewById(R.id.refreshTips));
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		if (handlesPreferenceKey(key)) {
			applyNightMode();
		}
	}

	/** Whether the setting is one this base follows (the day/night mode). */
	protected boolean handlesPreferenceKey(String key) {
		return "isNight".equals(key);
	}

	public void applyNightMode() {
		applyNightMode(ThemeHelper.isNightMode());
	}

	public void applyNightMode(boolean nightMode) {
		onNightModeChanged(nightMode);
	}

	public void onNightModeChanged(boolean nightMode) {
		applyTheme(nightMode);
	}

	/** Colours the screen's views for the mode. */
	public void applyTheme(boolean nightMode) {
		if (rootView != null) {
			rootView.setBackgroundColor(nightMode ? ThemeHelper.darkTextColor : ThemeHelper.lightBackgroundColor);
			ThemeHelper.applyThemeRecursive(rootView, nightMode);
		}
		if (nightMode) {
			helper.applyNightTheme();
		}
	}

	protected void applyListTheme(PullToRefreshListView pullToRefreshListView, boolean nightMode) {
		if (pullToRefreshListView == null) {
			return;
		}
		ListView listView = pullToRefreshListView.getRefreshableView();
		listView.setDividerHeight(0);
		int color = nightMode ? ThemeHelper.darkTextColor : ThemeHelper.lightBackgroundColor;
		listView.setBackgroundColor(color);
		ViewUtils.setBackgroundColorCompat(this, pullToRefreshListView, color);
	}

	protected void hideKeyboard() {
		keyboard.hide();
	}

	protected void showKeyboard() {
		keyboard.show();
	}

	/** Shows the progress, and the loading tips while the screen has nothing to show. */
	public void showLoading() {
		helper.showProgress();
	}

	public void hideLoading() {
		helper.reset();
	}

	public void showProgress() {
		helper.showProgress();
	}

	public void hideProgress() {
		helper.reset();
	}

	public void dismissProgress() {
		helper.reset();
	}

	public void showLoadingView() {
		helper.showProgress();
	}

	public void showContent() {
		helper.reset();
	}

	/** The error state with its retry button when nothing shows; a toast over shown content. */
	public void showErrorView() {
		if (isEmpty()) {
			helper.showEmpty();
		} else {
			Toast.makeText(this, "网络错误", Toast.LENGTH_SHORT).show();
		}
	}

	public void showNetError() {
		showErrorView();
	}

	public void showLoadError() {
		showErrorView();
	}

	/** Shows the loading view and starts the view's refresh, as a pull down would. */
	protected void beginRefresh(PullToRefreshBase<?> refreshView) {
		showLoadingView();
		refreshView.setRefreshing(false);
	}

	// Hooks the screens override.

	public boolean isEmpty() {
		return false;
	}

	public boolean isListEmpty() {
		return isEmpty();
	}

	public boolean isTitleEmpty() {
		return false;
	}

	public boolean isTabEnabled() {
		return true;
	}

	/** The retry button of the error state: loads the list again. */
	public void onRetry() {
		refreshList();
	}

	public void onRefreshRequested() {
		onRetry();
	}

	public void reload() {
		onRetry();
	}

	public void refreshList() {
	}

	public void pauseCurrent() {
	}

	public boolean isCurrentBusy() {
		return false;
	}

	/**
	 * Drives the layout's refresh tips, when it has them: progress, the empty (error) state with
	 * its retry button, or nothing. Inactive, it shows the progress without the loading tips.
	 */
	public final class StatusHelper implements ListStateHost {

		private RefreshStatusView view;

		void attach(RefreshStatusView view) {
			this.view = view;
			if (view != null) {
				view.setRefreshable(this);
			}
		}

		public void setActive(boolean active) {
			if (view != null) {
				view.setRefreshEnabled(active);
			}
		}

		public void reset() {
			if (view != null) {
				view.hideRefresh();
			}
		}

		public void showProgress() {
			if (view != null) {
				view.updateVisibility();
			}
		}

		public void showEmpty() {
			if (view != null) {
				view.showNetError();
			}
		}

		void applyNightTheme() {
			if (view != null) {
				view.applyNightTheme();
			}
		}

		@Override
		public boolean hasNoData() {
			return isEmpty();
		}

		@Override
		public void refresh() {
			onRetry();
		}
	}

	/** The soft keyboard of this screen. */
	public final class Keyboard {

		public void hide() {
			View view = getWindow().peekDecorView();
			if (view != null) {
				inputMethods().hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}

		public void show() {
			View view = getCurrentFocus();
			if (view != null) {
				inputMethods().showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
			}
		}

		private InputMethodManager inputMethods() {
			return (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		}
	}
}
