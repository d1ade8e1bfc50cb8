/*
 * Shows one topic row. bind sets the name and intro text, starts loading the topic image into the
 * logo with a fallback picture, then applies the current theme to the row. A subclass fills the
 * views by inflating the layout.
 */
package com.evrotia.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.app.data.ThemeHelper;
import com.evrotia.app.entity.TopicItem;
import com.evrotia.app.news.R;

public class SpecialItemView2 extends RelativeLayout {
    TextView titleView;
    TextView introView;
    ImageView logoView;

    public SpecialItemView2(Context context) {
        super(context);
    }

    public void bind(TopicItem special) {
        com.androidquery.AQuery requester = new com.androidquery.AQuery(logoView);
        titleView.setText(special.getName());
        introView.setText(special.getIntro());
        // A failed load reaches the callback with a null bitmap, and the cached headline fallback
        // is shown instead.
        com.androidquery.callback.BitmapAjaxCallback cb = new com.androidquery.callback.BitmapAjaxCallback() {
            @Override
            protected void callback(String url, ImageView view, Bitmap data, com.androidquery.callback.AjaxStatus status) {
                Bitmap image = data == null ? requester.getCachedImage(R.drawable.newslist_headline_fallback)
                        : data;
                view.setImageBitmap(image);
            }
        };
        // Uses the file cache but not the memory cache. The fallback is also preset, so it shows
        // until the image arrives and fades in.
        cb.url(special.getImage()).fileCache(true).memCache(false).targetWidth(0).fallback(R.drawable.newslist_headline_fallback)
                .preset(requester.getCachedImage(R.drawable.newslist_headline_fallback)).animation(com.androidquery.AQuery.FADE_IN);
        requester.id(logoView).image(cb);
        // Applied after the text and the image request have been set up on this row's children.
        ThemeHelper.applyTheme(this);
    }
}
