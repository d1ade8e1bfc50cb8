/*
 * Search screen that binds its views, click handlers and text watcher each time a layout is set,
 * then hands over to initSearch. onCreate calls restoreState, then the parent's onCreate, then
 * sets the search layout. Each overridden setContentView overload routes the layout change through
 * bindViews. resetSearch is deferred by half a second on the handler instead of running at once.
 */
package com.evrotia.app.news;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public final class SearchActivity_ extends com.evrotia.app.news.NewsSearchActivity {

	/**
	 * Created along with the activity, so it posts to the looper of the thread that builds the
	 * activity.
	 */
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Empty, so the saved bundle is not read here; the parent's onCreate still receives it.
		restoreState(savedInstanceState);
		super.onCreate(savedInstanceState);
		// Setting the layout also runs bindViews(), so all views are bound before onCreate returns.
		setContentView(R.layout.search);
	}

	private void restoreState(Bundle savedInstanceState) {
	}

	/**
	 * Fields are assigned before any listener is attached and initSearch runs last, so initSearch
	 * can rely on every field; a view missing from the layout leaves its field null and skips its
	 * listener.
	 */
	private void bindViews() {
		searchIcon = ((ImageView) findViewById(R.id.search));
		backIcon = ((ImageView) findViewById(R.id.back));
		progressBar = ((ProgressBar) findViewById(R.id.loadingProgressbar));
		searchInput = ((EditText) findViewById(R.id.content));
		actionButton = ((Button) findViewById(R.id.cancel));
		listView = ((PullToRefreshListView) findViewById(R.id.listView));
		{
			View view = findViewById(R.id.back);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SearchActivity_.this.exit();
					}
				});
			}
		}
		{
			View view = findViewById(R.id.search);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SearchActivity_.this.showSearchBar();
					}
				});
			}
		}
		{
			View view = findViewById(R.id.cancel);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SearchActivity_.this.onActionClick();
					}
				});
			}
		}
		{
			TextView view = ((TextView) findViewById(R.id.content));
			if (view != null) {
				view.addTextChangedListener(new TextWatcher() {

					@Override
					public void afterTextChanged(android.text.Editable s) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int count, int after) {
						// Fires on every edit of the input, including edits made in code, so the
						// action button text follows the current contents.
						SearchActivity_.this.updateActionText();
					}
				});
			}
		}
		initSearch();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Each overload binds again, so setting a second layout reassigns the fields and attaches
		// fresh listeners to the new views.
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

	// Runs the base implementation on the main thread after a short delay.
	@Override
	public void resetSearch() {
		// Example: a call runs the parent's reset about 500 ms later, and two calls within that
		// time queue two resets. Exceptions in the reset are logged, not rethrown, and the caller
		// has already returned.
		handler.postDelayed(new Runnable() {

			@Override
			@SuppressWarnings("all")
			public void run() {
				try {
					SearchActivity_.super.resetSearch();
				} catch (RuntimeException e) {
					Log.e("SearchActivity_", "A runtime exception was thrown while executing code in a runnable", e);
				}
			}
		}, 500L);
	}
}
