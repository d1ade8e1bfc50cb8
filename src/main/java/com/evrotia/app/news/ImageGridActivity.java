/*
 * Shows a channel's picture galleries in a paged grid, loading JSON pages through a cache-aware
 * request builder. attachDownloadListener wires the scroll, tap and pull-to-refresh listeners and
 * then reselects the stored channel, which starts the first load. loadImages lets one request run
 * at a time and tags it with a serial so that only the newest response reaches handleResponse.
 * bindImages builds the list and adapter from the first response and merges later pages into the
 * same list. Later pages are addressed by the last item's id, and a tapped gallery opens a detail
 * activity that also receives the whole list.
 */
package com.evrotia.app.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.evrotia.app.adapter.ImageListAdapter;
import com.evrotia.app.common.BaseListActivity;
import com.evrotia.app.data.CombiningRequestBuilder;
import com.evrotia.app.entity.GridViewImageList;
import com.evrotia.app.entity.PictureItem;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageGridActivity extends BaseListActivity {
    /**
     * Static, so the chosen channel survives re-creation of the activity; it indexes channelIds
     * when the request URL is built.
     */
    private static int selectedChannel = 0;

    String[] channelUrls;

    String[] channelIds;

    String loadErrorMessage;

    String noNewDataMessage;

    String firstPageUrlFormat;

    String nextPageUrlFormat;

    ImageListAdapter gridAdapter;

    PullToRefreshGridView gridView;

    GridViewImageList imageList;

    /**
     * Set only by pull gestures, so "no new data" is toasted only for a refresh the user asked
     * for; scroll-triggered loads stay silent.
     */
    private boolean showUpdateToast = false;

    /**
     * Guards loadImages so scrolling cannot start overlapping requests; it is cleared when the
     * current response arrives or when the channel changes.
     */
    private boolean loading = false;

    /**
     * Bumped on every started request; a callback whose captured serial no longer matches is
     * ignored.
     */
    private int requestSerial = 0;

    @Override
    public String[] getItemTitles() {
        return channelUrls;
    }

    @Override
    public void setCurrentIndex(int itemIndex) {
        selectedChannel = itemIndex;
        // Clears the shown items before loading the new channel. A load that is still running
        // is superseded and its response is discarded.
        if (imageList != null) {
            imageList.clear();
            gridAdapter.notifyDataSetChanged();
        }
        loading = false;
        loadImages(false, true);
    }

    @Override
    protected AbsListView getListView() {
        return (AbsListView) gridView.getRefreshableView();
    }

    void attachDownloadListener() {
        // One hour in milliseconds.
        cacheDurationMs = 3600000L;
        titleBar.setTitle("3G图集");
        helper.reset();
        CombiningRequestBuilder requestManager = (CombiningRequestBuilder) imageCache.id(gridView.getRefreshableView());
        requestManager.scrolled(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next page when the grid nears its end
                if (firstVisibleItem + visibleItemCount + 5 >= totalItemCount) {
                    // Example: first visible 10, 12 visible, 27 loaded gives 10+12+5=27 ≥ 27, so
                    // the next page is requested; repeat calls while it loads are dropped by the
                    // loading flag.
                    loadImages(false, false);
                }
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                openImageDetail(position);
            }
        });
        gridView.setOnRefreshListener(new com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<GridView> refreshView) {
                showUpdateToast = true;
                loadImages(true, false);
            }

            @Override
            public void onPullUpToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<GridView> refreshView) {
                showUpdateToast = true;
                loadImages(false, false);
            }
        });
        // Sets up the channel and starts the first load with a progress indicator.
        setCurrentIndex(selectedChannel);
    }

    void openImageDetail(int position) {
        Intent intent = new Intent(this, ImageContentActivity_.class);
        // Grid positions are used directly as indexes into the list's items, so the adapter must
        // show them in the same order.
        PictureItem pictureItem = imageList.getItems().get(position);

        intent.putExtra("channelId", pictureItem.getChannelId());
        intent.putExtra("newsId", pictureItem.getId());

        Bundle extras = new Bundle();
        // The whole gallery list travels as a parcelable; NewsImageActivity.loadMoreImages reads
        // it back under the same key.
        extras.putParcelable("more_images", imageList);

        intent.putExtras(extras);
        startActivity(intent);
    }

    void loadImages(boolean refresh, boolean showProgress) {
        if (!loading) {
            loading = true;
            final int serial = ++requestSerial;
            if (showProgress) {
                showProgress();
            }
            final String key = registerDownloadReceiver();
            // The refresh flag affects only the cache expiry; the URL still depends on whether
            // items are already loaded.
            long expire = getCacheDuration(refresh);
            imageCache.loadWithExpire(key, JSONObject.class, expire, new com.androidquery.callback.AjaxCallback<JSONObject>() {

                @Override
                public void callback(String url, JSONObject json, com.androidquery.callback.AjaxStatus status) {
                    if (serial != requestSerial) {
                        return;
                    }
                    loading = false;
                    hideProgress();
                    handleResponse(json, status);
                }
            });
        }
    }

    private void handleResponse(JSONObject json, com.androidquery.callback.AjaxStatus status) {
        if (gridView != null) {
            // Ends the pull-to-refresh animation for every response, whether it succeeded or
            // failed.
            gridView.onRefreshComplete();
        }
        if (json != null) {
            try {
                bindImages(json);
            } catch (JSONException e) {
                Toast.makeText(this, loadErrorMessage, Toast.LENGTH_SHORT).show();
            }
        } else {
            status.invalidate();
            // With nothing shown the helper's empty view appears; otherwise the loaded items stay
            // and only a toast reports the network error.
            if (isEmpty()) {
                helper.showEmpty();
            } else {
                Toast.makeText(this, "网络错误", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void bindImages(JSONObject json) throws JSONException {
        // A null adapter marks the first successful response for the current screen.
        if (gridAdapter == null) {
            imageList = new GridViewImageList(json);
            gridAdapter = new ImageListAdapter(this);
            gridAdapter.setImageList(imageList);
            gridAdapter.setQuery(imageCache);
            gridView.setAdapter(gridAdapter);
        } else {
            // parse reports whether the response added anything; only then is the grid redrawn.
            boolean updated = imageList.parse(json);
            if (updated) {
                gridAdapter.notifyDataSetChanged();
            } else {
                if (showUpdateToast) {
                    showUpdateToast = false;
                    Toast.makeText(this, noNewDataMessage, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private String registerDownloadReceiver() {
        String channelId = channelIds[selectedChannel];
        String url;
        // No items yet means the first page, filled from the channel id alone; otherwise the last
        // item's id is the cursor for the next page, so a pull-down refresh with items shown also
        // asks for the page after them.
        if (imageList == null || imageList.getItems().isEmpty()) {
            url = String.format(firstPageUrlFormat, channelId);
        } else {
            String lastId = imageList.getLastId();
            url = String.format(nextPageUrlFormat, channelId, lastId);
        }
        return url;
    }

    @Override
    public int getListPosition() {
        return R.id.photoChannel;
    }

    @Override
    public void onRetry() {
        // A retry forces a refresh and shows progress, as for a new channel.
        loadImages(true, true);
    }

    @Override
    public boolean isEmpty() {
        // Counts as empty before the first bind and after a channel switch clears the list.
        return gridAdapter == null || gridAdapter.getCount() == 0;
    }

}
