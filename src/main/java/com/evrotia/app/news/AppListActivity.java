/*
 * Shows a pageable list of apps fetched as JSON, ten per request, and opens a tapped entry's URL
 * in whatever app handles it. setupList wires the click and pull-to-refresh listeners and runs the
 * first load. loadApps builds the URL from itemCount, fetches it through the AQuery loader and
 * passes the result to handleResponse. handleResponse either reports a network error or hands the
 * array to showApps. itemCount is shared state: buildUrl reads it or resets it, and showApps sets
 * it to the adapter's count after each batch.
 */
package com.evrotia.app.news;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evrotia.app.adapter.AppsAdapter;
import com.evrotia.app.entity.WebSite;

import org.json.JSONArray;

public class AppListActivity extends NewsBaseActivity2 implements OnItemClickListener,
		OnRefreshListener<ListView> {
	int itemCount = 0;
	PullToRefreshListView listView;

	private AppsAdapter adapter;
	private final String urlTemplate = "http://api.newsapp.example/news/api/apps/%d/10";
	private com.androidquery.AQuery loader = new com.androidquery.AQuery(this);
	/**
	 * 15 * 60 * 1000 = 900,000 ms, the cache window for every non-forced load; getCacheMillis
	 * swaps it for -1 when a load is forced.
	 */
	private final long cacheMillis = 15 * 60 * 1000;

	void setupList() {
		listView.setOnItemClickListener((OnItemClickListener) this);
		listView.setOnRefreshListener((OnRefreshListener<ListView>) this);
		loadApps(false, false);
	}

	void close() {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item comes from the inner list's adapter, which is the AppsAdapter set in showApps,
		// and is cast to WebSite.
		WebSite app = (WebSite) (listView.getRefreshableView().getAdapter().getItem(position));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(app.getUrl()));
		startActivity(intent);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-to-refresh appends: with append true, buildUrl keeps itemCount as the offset and
		// showApps adds to the current adapter instead of replacing it.
		loadApps(true, false);
	}

	/**
	 * append chooses between continuing from itemCount and restarting at 0; forced chooses the
	 * cache window.
	 */
	private void loadApps(final boolean append, boolean forced) {
		showLoading();
		String url = buildUrl(append);
		long expire = getCacheMillis(forced);
		loader.ajax(url, JSONArray.class, expire, new com.androidquery.callback.AjaxCallback<JSONArray>() {
			@Override
			public void callback(String url, JSONArray json, com.androidquery.callback.AjaxStatus status) {
				handleResponse(json, status, append);
			}
		});
	}

	private void handleResponse(final JSONArray json, com.androidquery.callback.AjaxStatus status, boolean append) {
		hideLoading();
		listView.onRefreshComplete();
		// Loading and refresh indicators are cleared first, on success and on failure alike; a
		// null array counts as a network failure and leaves the current list as it was.
		if (json == null) {
			status.invalidate();
			Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
		} else {
			showApps(json, append);
		}
	}

	private void showApps(final JSONArray json, boolean append) {
		try {
			// A fresh adapter replaces the list on any non-append load, and also on an append
			// before any adapter exists; example: after a first load of 10 rows, a pull appends
			// and itemCount becomes 20.
			if (!append || adapter == null) {
				adapter = new AppsAdapter(this);
				listView.setAdapter(adapter);
			}
			adapter.addApps(AppsAdapter.parseApps(json));
			itemCount = adapter.getCount();
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			Log.e(getClass().getName(), e.getMessage());
		}
	}

	private long getCacheMillis(boolean forced) {
		return forced ? -1 : cacheMillis;
	}

	// itemCount is the paging offset of the next request.
	public String buildUrl(boolean append){
		// Example: a full reload requests ".../apps/0/10"; after ten rows are shown, an append
		// requests ".../apps/10/10".
		if (!append) {
			itemCount = 0;
		}
		return String.format(urlTemplate, itemCount);
	}
	@Override
	void refresh() {
		// Forced full reload: the offset resets to 0 and -1 replaces the cache window; onRetry
		// does the same.
		loadApps(false, true);
	}

	@Override
	public void onRetry() {
		loadApps(false, true);
	}

	@Override
	public boolean isEmpty() {
		// Reports empty before the first successful load as well as after a load that returned no
		// apps.
		return adapter == null || adapter.getCount() == 0;
	}
	
	@Override
	public void applyTheme(boolean isNight) {
		super.applyTheme(isNight);
		applyListTheme(listView, isNight);
	}
}
