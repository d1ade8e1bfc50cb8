/*
 * A pull-to-refresh news list that loads pages of JSON through a CombiningRequestBuilder into a
 * swappable adapter. init must come first with the activity and the request builder;
 * switchDataSource then picks the adapter and starts the first load. Pulling down or calling
 * refresh reloads with refresh set. Pulling up or reaching the last item fetches the next page
 * until the adapter reports an empty next URL. The adapter parses each response, and when the
 * request is done the refresh state and the activity's loading indicator are cleared.
 */
package com.evrotia.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evrotia.app.adapter.HotCommentAdapter;
import com.evrotia.app.adapter.JsonListAdapter;
import com.evrotia.app.adapter.SortedNewsAdapter;
import com.evrotia.app.common.BaseListActivity;
import com.evrotia.app.data.CombiningRequestBuilder;
import com.evrotia.app.data.NetworkCallback;

import org.json.JSONObject;

public class NewsListView extends BaseNewsListView implements AdapterView.OnItemClickListener,
        com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener {
    PullToRefreshListView listView;

    String[] titles;

    String[] subtitles;

    /**
     * Shown as a toast when no further page exists or when a response yields nothing.
     */
    String emptyMessage;

    String placeholderText;

    private JsonListAdapter dataSource;

    private BaseListActivity activity;

    private CombiningRequestBuilder query;

    public NewsListView(Context context) {
        super(context);
    }

    public NewsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public PullToRefreshListView getListView() {
        return listView;
    }

    @Override
    public void applyNightTheme() {
    }

    @Override
    public void applyDayTheme() {
    }

    /**
     * Index 1 selects HotCommentAdapter; any other value, such as 0 or 2, selects
     * SortedNewsAdapter. The new adapter starts with a non-refresh load.
     */
    public void switchDataSource(final int index) {
        JsonListAdapter adapter;
        switch (index - 1) {
            case 0:
                adapter = new HotCommentAdapter(activity);
                break;
            default:
                adapter = new SortedNewsAdapter(activity);
        }
        dataSource = adapter;
        listView.setAdapter(dataSource);
        activity.showLoading();
        loadPage(false, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows shift positions; with one header row, a tap at position 3 opens adapter item
        // 2.
        dataSource.openItem(position - ((ListView) parent).getHeaderViewsCount());
    }

    @Override
    public void onLastItemVisible() {
        loadPage(false, false);
    }

    void showEmptyMessage() {
        Toast.makeText(activity, emptyMessage, Toast.LENGTH_SHORT).show();
        listView.onRefreshComplete();
    }

    private void loadPage(final boolean refresh, boolean showLoad) {
        // End of list: with items already shown and an empty next URL, a paging load only shows
        // the message and sends no request. A refresh skips this check.
        if (!refresh && dataSource.getCount() > 0 && "".equals(dataSource.getNextUrl())) {
            showEmptyMessage();
            return;
        }
        if (showLoad) {
            activity.showLoading();
        }
        // The base URL is a format pattern whose placeholder receives the next-page value.
        String url = String.format(dataSource.getBaseUrl(), dataSource.getNextUrl());
        // The activity chooses the cache lifetime, depending on whether this load is a refresh.
        long cacheTimeout = activity.getCacheDuration(refresh);
        query.loadWithExpire(url, JSONObject.class, cacheTimeout,
                new NetworkCallback(activity) {
                    @Override
                    protected void onSuccess(String path, Object model) throws Exception {
                        handleResponse(path, (JSONObject) model);
                    }

                    protected void handleResponse(String url, JSONObject json) throws Exception {
                        // A null body invalidates the request status but is still passed to
                        // parseResponse.
                        if (json == null) {
                            status.invalidate();
                        }
                        // A false result means the response held no usable data, which is reported
                        // with the empty message.
                        if (!dataSource.parseResponse(json)) {
                            showEmptyMessage();
                        }
                        dataSource.notifyDataSetChanged();
                    }

                    @Override
                    protected void onRequestDone(String url) {
                        // Stops the pull indicator and hides the loading view once the request is
                        // done.
                        listView.onRefreshComplete();
                        activity.hideLoading();
                    }

                    @Override
                    protected void showErrorStatus(com.androidquery.callback.AjaxStatus status, String url) {
                        // The status is invalidated and the activity's load-error state shown
                        // before the default error handling runs.
                        status.invalidate();
                        activity.showLoadError();
                        super.showErrorStatus(status, url);
                    }
                });
    }

    /**
     * Must run before switchDataSource or any load, because loadPage uses both the activity and
     * the query.
     */
    public void init(BaseListActivity activity, CombiningRequestBuilder query) {
        this.activity = activity;
        this.query = query;
        listView.setOnItemClickListener((AdapterView.OnItemClickListener) this);
        listView.setOnRefreshListener((com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2) this);
        listView.setOnLastItemVisibleListener((com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener) this);
    }

    /**
     * A pull down and refresh load with refresh set, which skips the end-of-list check. A pull up
     * continues paging with the check.
     */
    @Override
    public void onPullDownToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase refreshView) {
        loadPage(true, false);
    }

    @Override
    public void onPullUpToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase refreshView) {
        loadPage(false, false);
    }

    @Override
    public void refresh() {
        loadPage(true, false);
    }

    @Override
    public boolean hasNoData() {
        // Always false, so callers never treat this list as empty.
        return false;
    }

}
