/*
 * Shows lists of specials grouped into channel tabs. Tab 0 is always a fixed hot tab with id -1. A
 * category request first rebuilds the tab arrays, then selects the first tab. Each tab load
 * requests a page of items and fills one of two adapters: tab 0 uses hotAdapter and every other
 * tab shares categoryAdapter. A pull-down reloads from offset 0, a pull-up appends from
 * lastNewsId, and a failed load clears stale rows when the adapter last served a different tab.
 */
package com.evrotia.app.news;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evrotia.app.adapter.SpecialsAdapter;
import com.evrotia.app.adapter.SpecialsAdapter2;
import com.evrotia.app.common.BaseListActivity;
import com.evrotia.app.entity.TopicItem;

import java.text.ParseException;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListFragment extends BaseListActivity
		implements AdapterView.OnItemClickListener, com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2 {

	private final String categoryUrl = "http://app.news.example/news/api/category/0/20";
	private final String hotSpecialUrl = 
			"http://app.news.example/news/api/special/%s/10?hot=1";
	private final String specialUrlTemplate = 
			"http://app.news.example/news/api/special/%s/10?category=%s";

	PullToRefreshListView listView;
	/**
	 * This holds the current adapter's item count after each load and is used as the start offset
	 * for the next append.
	 */
	private int lastNewsId = 0;
	private int selectedTab = 0;
	/**
	 * categoryNames and categoryIds are parallel arrays indexed by tab. Index 0 is always the
	 * fixed hot entry with id -1.
	 */
	private String[] categoryNames = new String[] {"热门"};
	private String[] categoryIds = new String[] {"-1"};
	
	private SpecialsAdapter2 hotAdapter = new SpecialsAdapter2(this);
	private SpecialsAdapter categoryAdapter = new SpecialsAdapter(this);
	
	/**
	 * This is null until the first setCurrentIndex call, and isListEmpty treats null as empty.
	 */
	private SpecialsAdapter2 currentAdapter = null;
	
	
	void attachDownloadListener() {
		titleBar.setTitle("新闻策划");
		// 15 * 60 * 1000 = 900000 ms, which is 15 minutes.
		cacheDurationMs = 15 * 60 * 1000;
		
		listView.setOnItemClickListener((AdapterView.OnItemClickListener) this);
		listView.setOnRefreshListener((com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2) this);
		
		loadCategories();
	}

	@Override
	public int getListPosition() {
		return R.id.commentChannel;
	}

	@Override
	public String[] getItemTitles() {
		return categoryNames;
	}

	@Override
	public void setCurrentIndex(int index) {
		// The offset is reset so the first load of the new tab starts at 0.
		lastNewsId = 0;
		if(currentAdapter != null) {
			// The outgoing adapter records the index of the tab it served, because selectedTab is
			// still the old value here. registerDownloadReceiver compares against this record.
			currentAdapter.setChannel(selectedTab);
		}
		selectedTab = index;
		// SpecialsAdapter must be a subtype of SpecialsAdapter2, since both are stored in this
		// field.
		currentAdapter = (index == 0)?hotAdapter:categoryAdapter;
		// A fresh, non-forced load that shows the loading view.
		loadNews(false, false, true);
	}
	
	private void loadNews(final boolean isAppend, boolean force, boolean showProgress){
		if(showProgress) {
			showLoading();
		}
		String url = buildUrl(isAppend);
		long expireDuration = getCacheDuration(force);
		
		requestBuilder.loadWithExpire(url, JSONArray.class, expireDuration, new com.androidquery.callback.AjaxCallback<JSONArray>(){
			@Override
			public void callback(String url, JSONArray newsArray,
					com.androidquery.callback.AjaxStatus responseStatus) {
				onNewsLoaded(newsArray, responseStatus, isAppend);
			}
		});
	}
	
	private void onNewsLoaded(JSONArray newsArray, com.androidquery.callback.AjaxStatus responseStatus, boolean isAppend) {
		hideLoading();
		// The loading view and the pull-to-refresh state are cleared on both success and failure.
		listView.onRefreshComplete();
		if(newsArray == null){
			// This marks the failed AQuery result as invalid so it is not kept as a cached
			// response.
			responseStatus.invalidate();
			registerDownloadReceiver();
			showLoadError();
		} else{
			bindNews(newsArray, isAppend);
		}
	}
	
	private void registerDownloadReceiver() {
		// 摧毁上一个tab的adapter
		if(currentAdapter != null 
				&& currentAdapter.getChannel() != selectedTab) {
			// Both adapters are emptied only when the current adapter's recorded channel differs
			// from the selected tab.
			categoryAdapter.clearItems();
			categoryAdapter.notifyDataSetChanged();
			categoryAdapter.hideSpecials();
			
			hotAdapter.clearItems();
			hotAdapter.notifyDataSetChanged();
		}
	}
	
	private void bindNews(JSONArray newsArray, boolean isAppend) {
		// A fresh load replaces the rows, and an append keeps the existing ones.
		if(!isAppend) {
			currentAdapter.clearItems();
		}
		try {
			currentAdapter.appendItems(newsArray);
		} catch (JSONException e) {
			e.printStackTrace();
			// A parse error shows the error view only on fresh loads. A failed append is only
			// printed.
			if(!isAppend) {
				showLoadError();
			}
		} catch (ParseException e) {
			e.printStackTrace();
			if(!isAppend) {
				showLoadError();
			}
		}
		
		attachAdapter();
		
		if(!isAppend) {
			// Appends keep the adapter that is already attached, so it is set only on fresh loads.
			listView.setAdapter(currentAdapter);
		}
		// Example: after 10 items, a pull-up asks for the page starting at 10.
		lastNewsId = currentAdapter.itemCount();
		currentAdapter.notifyDataSetChanged();
	}
	
	private void attachAdapter() {
		currentAdapter.attachHeader(listView);
		// A reference comparison tells the hot tab apart from a category tab.
		if(currentAdapter == hotAdapter) {
			categoryAdapter.hideSpecials();
		} else {
			categoryAdapter.findTopIndex();
		}
	}

	@Override
	public void onRetry() {
		loadNews(false, true, true);
	}

	@Override
	protected AbsListView getListView() {
		return (AbsListView) listView.getRefreshableView();
	}

	@Override
	public boolean isListEmpty() {
		return currentAdapter == null || currentAdapter.getCount() == 0;
	}
	
	private void loadCategories(){
		long expireDuration = getCacheDuration(false);
		
		requestBuilder.loadWithExpire(categoryUrl, JSONArray.class, expireDuration, new com.androidquery.callback.AjaxCallback<JSONArray>(){
			@Override
			public void callback(String url, JSONArray categories, com.androidquery.callback.AjaxStatus responseStatus) {
				onCategoriesLoaded(categories, responseStatus);
			}
		});
	}

	private void onCategoriesLoaded(JSONArray cateArray,
			com.androidquery.callback.AjaxStatus responseStatus) {
		if(cateArray != null){
			// There is one extra slot for the fixed hot entry at index 0. count is the next free
			// slot.
			categoryNames = new String[cateArray.length() + 1];
			categoryNames[0] = "热门";
			categoryIds = new String[cateArray.length() + 1];
			categoryIds[0] = "-1";
			int count = 1;
			for(int i = 0; i < cateArray.length(); i++) {
				try {
					JSONObject cate = cateArray.getJSONObject(i);
					String name = cate.getString("name");
					String id = cate.getString("_id");
					categoryNames[count] = name;
					categoryIds[count] = id;
					count++;
				} catch (JSONException e) {
					Log.e(this.getClass().getName(), e.getMessage());
				}
			}
			// This trims unused slots. For example, 5 categories with one missing _id give arrays
			// of length 6 trimmed to 5.
			categoryNames = Arrays.copyOf(categoryNames, count);
			categoryIds = Arrays.copyOf(categoryIds, count);
			// The arrays are complete before the channel bar is rebuilt and the first tab is
			// loaded.
			titleBar.initChannelBar();
			setCurrentIndex(getFirstIndex());
		} else{
			// On failure no tab is selected, so currentAdapter may stay null.
			Toast.makeText(this.getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
			responseStatus.invalidate();
			hideLoading();
			registerDownloadReceiver();
			showLoadError();
		}
	}
	
	private String buildUrl(boolean isAppend) {
		// Examples: tab 0 with an append at lastNewsId 20 fills the hot url with 20, and tab 3 on
		// a fresh load uses 0 and categoryIds[3].
		int startIdx = isAppend ? lastNewsId : 0;
		String sUrl;
		if(selectedTab == 0) {
			sUrl = String.format(hotSpecialUrl, startIdx);
		} else {
			sUrl = String.format(specialUrlTemplate, 
					startIdx, categoryIds[selectedTab]);
		}
		return sUrl;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is looked up by row id rather than position, and a click with no match does
		// nothing.
		TopicItem spec = currentAdapter.findItemById(id);
		if(spec != null){
			Intent intent = new Intent(this, SpecialActivity_.class);
			intent.putExtra("special_url", appendFromParam(spec.getLink()));
			startActivity(intent);
		}
	}
	
	// Appends the source tag as a query parameter
	private static String appendFromParam(String link) {
		// A null link stays null. For example, "a?b=1" becomes "a?b=1&fr=newscehua" and "a"
		// becomes "a?fr=newscehua".
		if(link != null) {
			int qMarkPos = link.lastIndexOf('?');
			link = link + (qMarkPos >= 0 ? "&" : "?") + "fr=newscehua";
		}
		
		return link;
	}

	@Override
	public void onPullDownToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase refreshView) {
		// A forced fresh reload that does not show the loading view.
		loadNews(false, true, false);
	}

	@Override
	public void onPullUpToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase refreshView) {
		// A forced append starting from lastNewsId.
		loadNews(true, true, false);
	}

	@Override
	public void applyNightMode(boolean isNightMode) {
		super.applyNightMode(isNightMode);
		applyListTheme(listView, isNightMode);
	}
}
