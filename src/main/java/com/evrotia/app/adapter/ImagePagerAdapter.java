/*
 * A ViewPager adapter for an image gallery: one zoomable ImageViewTouch page per NewsLink. While
 * hasMore is true it adds a last page, at index items.size(), showing a MoreImagesView built from
 * moreData, newsId and moreClickListener. A bitmap already in the cache is shown at once.
 * Otherwise the loader fetches the URL into the view; if the page is the current one the refresh
 * tips are updated, and they are hidden when the load callback runs. setItems has to be called
 * before getCount, and setRefreshTips before any uncached page is built.
 */
package com.evrotia.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrotia.app.data.CombiningRequestBuilder;
import com.evrotia.app.entity.GridViewImageList;
import com.evrotia.app.entity.NewsLink;
import com.evrotia.app.entity.ViewPagerImageList;
import com.evrotia.app.news.R;
import com.evrotia.app.view.MoreImagesView;
import com.evrotia.app.view.RefreshStatusView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    private final CombiningRequestBuilder imageLoader;
    private Context context;
    private List<NewsLink> items;
    /**
     * Starts as true, so the count includes the extra page until setHasMore(false) is called.
     */
    private boolean hasMore = true;
    private View.OnClickListener moreClickListener;
    private ImageViewTouch.OnImageViewTouchSingleTapListener imageListener;
    private RefreshStatusView refreshTips;
    private GridViewImageList moreData;
    private long newsId;
    /**
     * Set by setPrimaryItem, and used to decide whether a page being built is the visible one, so
     * that its loading state shows in refreshTips.
     */
    private int currentPosition;

    public ImagePagerAdapter(Context context) {
        this.context = context;
        this.imageLoader = new CombiningRequestBuilder(context);
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setRefreshTips(RefreshStatusView refreshTips) {
        this.refreshTips = refreshTips;
    }

    public void setMoreData(GridViewImageList moreData) {
        this.moreData = moreData;
    }

    public void setItems(ViewPagerImageList items) {
        this.items = items.getImages();
    }

    public void setImageListener(ImageViewTouch.OnImageViewTouchSingleTapListener imageListener) {
        this.imageListener = imageListener;
    }

    public void setMoreClickListener(View.OnClickListener o) {
        this.moreClickListener = o;
    }

    @Override
    public int getCount() {
        // Example: 5 images with hasMore give 6 pages, and index 5 is the "more" page.
        return items.size() + (hasMore ? 1 : 0);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = createPageView(position);
        // The pager finds pages through isViewFromObject, not through child order, so inserting at
        // index 0 is harmless.
        container.addView(view, 0);
        return view;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, java.lang.Object object) {
        currentPosition = position;
    }

    private View createPageView(int position) {
        View pageView;
        // Only the index just past the last image counts as the "more" position.
        if (hasMore && isMorePosition(position)) {
            MoreImagesView morePage = (MoreImagesView) MoreImagesView.create(context);
            morePage.setData(moreData, newsId, moreClickListener);
            pageView = morePage;
        } else {
            NewsLink image = getItemAt(position);
            final ImageViewTouch imageViewRective = new ImageViewTouch(context, null);
            imageViewRective.setSingleTapListener(imageListener);
            imageViewRective.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
            Bitmap bitmap = imageLoader.getCachedImage(image.getUrl());
            if (bitmap != null) {
                imageViewRective.setImageBitmap(bitmap);
                pageView = imageViewRective;
            } else {
                if (currentPosition == position) {
                    refreshTips.updateVisibility();
                }
                final ImagePagerAdapter adapter = this;
                com.androidquery.callback.BitmapAjaxCallback cb = new com.androidquery.callback.BitmapAjaxCallback() {
                    @Override
                    protected void callback(String url, ImageView view, Bitmap updateBitmap, com.androidquery.callback.AjaxStatus status) {
                        // Runs when a load ends, whether or not it succeeded. A null bitmap is
                        // replaced by the cached transparent drawable.
                        adapter.refreshTips.hideRefresh();
                        Bitmap imageBitmap = (updateBitmap == null
                                ? adapter.imageLoader.getCachedImage(R.drawable.transparent_drawable)
                                : updateBitmap);
                        view.setImageBitmap(imageBitmap);
                    }
                };
                // The disk cache is used but the memory cache is not. The loading logo shows while
                // the image loads, the transparent drawable is the fallback, and the image fades
                // in.
                cb.url(image.getUrl()).fileCache(true).memCache(false).targetWidth(0).fallback(R.drawable.transparent_drawable)
                        .preset(imageLoader.getCachedImage(R.drawable.loading_logo)).animation(com.androidquery.AQuery.FADE_IN);
                imageLoader.id(imageViewRective).image(cb);
                pageView = imageViewRective;
            }
        }
        return pageView;
    }

    private boolean isMorePosition(int position) {
        return position == items.size();
    }

    private NewsLink getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem returned as the page key.
        container.removeView((View) object);
    }

    public void setNewsId(long newsId) {
        this.newsId = newsId;
    }
}
