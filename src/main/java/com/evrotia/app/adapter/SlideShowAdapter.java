/*
 * A ViewPager adapter for headline slides. The constructor filters the list so that each non-ad
 * article id appears once. Pages are inflated lazily and cached in views by position, and each
 * page shows a title and image and carries its SlideShow as a tag for the shared click listener.
 * setSlides replaces the list without that filtering and resets the cache. Because getItemPosition
 * returns POSITION_NONE, the pager rebuilds every page after notifyDataSetChanged.
 */
package com.evrotia.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView.ScaleType;

import com.evrotia.app.adcache.SlideShowAd;
import com.evrotia.app.data.CombiningRequestBuilder;
import com.evrotia.app.db.SlideShow;
import com.evrotia.app.news.R;
import com.evrotia.app.view.DarkAdaptedImage;
import com.evrotia.app.view.DarkAdaptedText;

import java.util.ArrayList;
import java.util.List;

public class SlideShowAdapter extends PagerAdapter {
    private final Context context;
    private final CombiningRequestBuilder imageLoader;
    private final OnClickListener clickListener;
    private List<SlideShow> slides;
    private View[] views;

    public SlideShowAdapter(List<SlideShow> slides, Context context, OnClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        imageLoader = new CombiningRequestBuilder(context);

        // Sized from the input before duplicates are dropped, so it can be longer than slides.
        // Only indexes below getCount are used.
        views = new View[slides.size()];
        buildSlides(slides);
    }

    @Override
    public int getCount() {
        return slides.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views[position];
        // A cached view is reused and added back after destroyItem has removed it from the
        // container.
        if (view == null) {
            view = createSlideView(container, position);
            views[position] = view;
        }

        container.addView(view, 0);
        return view;
    }

    // drops slides whose article is already present; ads are never treated as duplicates
    private void buildSlides(List<SlideShow> slides) {
        this.slides = new ArrayList<SlideShow>();
        for (SlideShow dbSlideShow : slides) {
            boolean duplicated = false;
            for (SlideShow slideShow : this.slides) {
                // Entries already kept that are ads are skipped in the comparison. Example:
                // article ids 3, 5, 3 keep 3 and 5.
                if (slideShow instanceof SlideShowAd) {
                    continue;
                }
                if (slideShow.getArticleId() == dbSlideShow.getArticleId()) {
                    duplicated = true;
                    break;
                }
            }
            if (!duplicated) {
                this.slides.add(dbSlideShow);
            }
        }
    }

    public void setSlides(List<SlideShow> slides) {
        this.slides = slides;
        views = new View[this.slides.size()];
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private View createSlideView(ViewGroup container, int position) {
        View slideView = View.inflate(this.context, R.layout.slideshow_item, null);
        slideView.setOnClickListener(clickListener);

        DarkAdaptedText text = (DarkAdaptedText) slideView.findViewById(R.id.titleTxt);
        SlideShow slideShow = slides.get(position);
        // The tag lets the shared clickListener tell which slide was tapped.
        slideView.setTag(slideShow);
        text.setText(slideShow.getTitle());
        Bitmap fallback = imageLoader.getCachedImage(R.drawable.newslist_headline_fallback);

        DarkAdaptedImage imageView = (DarkAdaptedImage) slideView.findViewById(R.id.imageView);
        // The progress view shows during the load. The headline fallback drawable is passed both
        // as a resource id and as its cached bitmap.
        imageLoader.id(imageView).progress(slideView.findViewById(R.id.headLineImageProgress))
                .image(slideShow.getImageUrl(), true, true, 0, R.drawable.newslist_headline_fallback, fallback, -1);
        imageView.setScaleType(ScaleType.FIT_XY);

        return slideView;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is reported as changed, so after setSlides the pager destroys the old pages
        // and asks for new ones.
        return POSITION_NONE;
    }

}
