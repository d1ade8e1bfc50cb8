/*
 * Shows one topic as a card: bind copies the topic's category, name and intro into the text views,
 * loads its banner through AQuery and sizes the banner to the screen width. The four view fields
 * are package-private and are not assigned here, so a subclass such as SpecialsItemView must set
 * them before bind is called.
 */
package com.evrotia.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.app.entity.TopicItem;
import com.evrotia.app.news.R;

public class SpecialItemView extends RelativeLayout {
	
	TextView categoryView;
	ImageView bannerView;
	TextView titleView;
	TextView introView;
	private static float imageWidth = -1;
	private static float imageHeight = -1;
	
	public SpecialItemView(Context context) {
		super(context);
	}
	
	public void bind(TopicItem topic) {
		com.androidquery.AQuery aq = new com.androidquery.AQuery(bannerView);
		categoryView.setText(topic.getCategory());
		titleView.setText(topic.getName());
		introView.setText(topic.getIntro());
		// A null bitmap means the load failed, so the bundled fallback drawable is shown instead.
		com.androidquery.callback.BitmapAjaxCallback callback = new com.androidquery.callback.BitmapAjaxCallback() {
			@Override
			protected void callback(String url, ImageView v, Bitmap bmp, com.androidquery.callback.AjaxStatus status) {
				v.setImageBitmap(bmp == null ? aq.getCachedImage(R.drawable.newslist_headline_fallback) : bmp);
			}
		};
		// Banners are cached on disk but not in memory, and the preset fallback image is shown
		// until the download finishes.
		callback.url(topic.getImage()).fileCache(true).memCache(false).targetWidth(0)
			.fallback(R.drawable.newslist_headline_fallback)
			.preset(aq.getCachedImage(R.drawable.newslist_headline_fallback))
			.animation(com.androidquery.AQuery.FADE_IN);
		aq.id(bannerView).image(callback);
		updateBannerSize();
	}
	
	private void updateBannerSize() {
		// The sizes are static, so the first bind computes them and every instance reuses them;
		// for example, a 1080 px wide screen gives 1080 × 0.5833333 ≈ 629.99996, which is cast to
		// 629 px high.
		if (imageWidth < 0) {
			imageWidth = getContext().getResources().getDisplayMetrics().widthPixels;
			// banner height is about 7/12 of the screen width
			imageHeight = imageWidth * 0.5833333f;
		}		
		
		bannerView.setLayoutParams(new RelativeLayout.LayoutParams((int) imageWidth, (int) imageHeight));
	}
}
