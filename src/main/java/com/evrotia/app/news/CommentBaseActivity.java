/*
 * Shows a switchable pair of comment lists: index 0 is hot comments through HotCommentAdapter, and
 * any other index is the sorted list through SortedNewsAdapter. Each switch makes a fresh adapter
 * and loads its first page. Pulling down reloads from the start, while pulling up or reaching the
 * last item fetches the next page the adapter names. loadItems builds the request from the
 * adapter's URL template, and the callback lets the adapter parse the JSON, then refreshes the
 * list and clears the loading indicators.
 */
package com.evrotia.app.news;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evrotia.app.adapter.HotCommentAdapter;
import com.evrotia.app.adapter.JsonListAdapter;
import com.evrotia.app.adapter.SortedNewsAdapter;
import com.evrotia.app.common.BaseListActivity;
import com.evrotia.app.data.NetworkCallback;

import org.json.JSONObject;

/**
 * 新闻评论列表和热评列表
 */
public class CommentBaseActivity extends
        BaseListActivity implements AdapterView.OnItemClickListener,
        com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener,
        com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2 {

    /**
     * 上一次的列表位置。为了保持评论页中的热评和评论列表视图的切换状态
     */
    private static int lastPosition = 0;

    PullToRefreshListView listView;

    String[] tabKeys;
    String[] tabTitles;
    String tabUrl;
    String noDataMessage;
    String webErrorTips;

    private JsonListAdapter adapter;

    @Override
    public String[] getItemTitles() {
        return tabTitles;
    }

    @Override
    public int getListPosition() {
        return R.id.commentChannel;
    }

    public void setCurrentIndex(int index) {
        // lastPosition is static, so the selected tab carries over to the next instance of this
        // screen.
        lastPosition = index;
        if (index == 0) {
            // A new adapter is built on every switch, which drops the items already loaded.
            adapter = new HotCommentAdapter(this);
        } else {
            adapter = new SortedNewsAdapter(this);
        }
        listView.setAdapter(adapter);
        loadItems(false, true);
    }

    void initListView() {
        listView.setOnItemClickListener((AdapterView.OnItemClickListener) this);
        listView.setOnRefreshListener((com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2) this);
        listView.setOnLastItemVisibleListener((com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener) this);
        // Restores the tab from the last instance and starts the first load with the loading
        // indicator.
        setCurrentIndex(lastPosition);
    }

    @Override
    public void refreshList() {
        loadItems(true, true);
    }

    @Override
    public boolean isListEmpty() {
        return adapter == null || adapter.getCount() == 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows shift positions; for example, with one header, clicked position 3 opens item
        // 2.
        adapter.openItem(position - ((ListView) parent).getHeaderViewsCount());
    }

    @Override
    public void onLastItemVisible() {
        loadItems(false, false);
    }

    /**
     * @param isRefresh      是否是刷新
     * @param isChangingList 是否显示加载提示
     */
    private void loadItems(final boolean isRefresh, boolean isChangingList) {
        // An empty next URL means there is no further page, so paging stops with a message, while
        // a refresh still goes ahead.
        if (!isRefresh && "".equals(adapter.getNextUrl())) {
            String message = adapter instanceof SortedNewsAdapter ? "已到达最后一页"
                    : noDataMessage;
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            return;
        }

        if (isChangingList) {
            showLoading();
        }

        // The base URL is a format string whose placeholder takes the next-page value. On a
        // refresh it takes an empty string instead, so no page value is sent.
        String url = String.format(adapter.getBaseUrl(),
                isRefresh ? "" : adapter.getNextUrl());
        long cacheDuration = getCacheDuration(isRefresh);
        // Kept because inside the callback, this refers to the NetworkCallback and not the
        // activity.
        final CommentBaseActivity outer = this;
        requestBuilder.loadWithExpire(url, JSONObject.class, cacheDuration,
                new NetworkCallback(this) {

                    @Override
                    protected void onSuccess(String url, Object response)
                            throws Exception {
                        handleResponse(url, (JSONObject) response);
                    }

                    @Override
                    protected void showErrorStatus(com.androidquery.callback.AjaxStatus status,
                                                   String url) {
                        // The failed status is invalidated so AQuery does not cache it, and the
                        // error view is shown before the default error handling runs.
                        status.invalidate();
                        outer.showLoadError();
                        super.showErrorStatus(status, url);
                    }

                    protected void handleResponse(String url, JSONObject response)
                            throws Exception {
                        if (null == response) {
                            status.invalidate();
                        }
                        // When parseResponse returns false on a paged load, the same end-of-list
                        // message is shown; on a refresh it stays silent. The list is notified
                        // either way.
                        if (!adapter.parseResponse(response) && !isRefresh) {
                            Toast.makeText(outer, adapter instanceof SortedNewsAdapter
                                    ? "已到达最后一页"
                                    : noDataMessage, Toast.LENGTH_SHORT).show();
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    protected void onRequestDone(String url) {
                        // Ends the pull-to-refresh animation and hides the loading indicator,
                        // whether or not the indicator was shown for this load.
                        listView.onRefreshComplete();
                        hideLoading();
                    }
                }
        );
    }

    @Override
    public void onPullDownToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase refreshView) {
        // Pull-down reloads from the start and pull-up fetches the next page; neither shows the
        // loading indicator.
        loadItems(true, false);
    }

    @Override
    public void onPullUpToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase refreshView) {
        loadItems(false, false);
    }

    @Override
    protected AbsListView getListView() {
        return (AbsListView) listView.getRefreshableView();
    }
}
