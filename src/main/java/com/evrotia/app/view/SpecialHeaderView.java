/*
 * Header for a list of special topics, built from the adapter's first TopicItem. inflate returns
 * null when there is no first item, so callers can skip the header. bind fills in the issue number
 * and title, loads the topic image with AQuery (showing a fallback drawable while loading or on
 * failure), and sizes the image to the full screen width at a fixed aspect ratio.
 */
package com.evrotia.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.app.adapter.SpecialsAdapter2;
import com.evrotia.app.entity.TopicItem;
import com.evrotia.app.news.R;

public class SpecialHeaderView extends RelativeLayout {

    ImageView imageView;
    TextView issueText;
    TextView titleText;

    /**
     * The -1 values mean the size has not been computed yet. It is computed once, on the first
     * resizeImage, and then shared by every instance.
     */
    private static float screenWidth = -1;
    private static float headerHeight = -1;

    public SpecialHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpecialHeaderView(Context context) {
        super(context);
    }

    public static SpecialHeaderView inflate(SpecialsAdapter2 adapter, Context context) {
        TopicItem first = adapter.getFirstItem();
        if (first == null)
            return null;

        return (SpecialHeaderView)View.inflate(context, R.layout.special_header, null);
    }

    public boolean bind(SpecialsAdapter2 adapter) {
        TopicItem first = adapter.getFirstItem();
        // Returns false without touching the views when the adapter has no first item.
        if (first == null)
            return false;
        final com.androidquery.AQuery aq = new com.androidquery.AQuery(imageView);

        issueText.setText("第" + first.getOrder() + "期");
        titleText.setText(first.getName());
        com.androidquery.callback.BitmapAjaxCallback cb = new com.androidquery.callback.BitmapAjaxCallback() {

            @Override
            protected void callback(String url, ImageView imageView, Bitmap bitmap,
                    com.androidquery.callback.AjaxStatus responseStatus) {
                // A null bitmap, as happens on a failed load, is replaced with the cached fallback
                // drawable, so the view never ends up blank.
                imageView.setImageBitmap(bitmap != null ? bitmap : aq
                        .getCachedImage(R.drawable.newslist_headline_fallback));
            }
        };
        // Images are cached to file but not in memory. The preset shows the fallback until the
        // download finishes, and then the image fades in.
        cb.url(first.getImage()).fileCache(true).memCache(false).targetWidth(0).fallback(R.drawable.newslist_headline_fallback)
                .preset(aq.getCachedImage(R.drawable.newslist_headline_fallback)).animation(com.androidquery.AQuery.FADE_IN);
        aq.id(imageView).image(cb);

        resizeImage();
        return true;
    }

    private void resizeImage() {
        if (screenWidth < 0) {
            screenWidth = this.getContext().getResources().getDisplayMetrics().widthPixels;
            // Example: a screen 1080 pixels wide gives 1080 × 0.5833333 ≈ 629.99994, which the int
            // cast below truncates to 629 pixels.
            headerHeight = 0.5833333F * screenWidth;
        }
        RelativeLayout.LayoutParams imageLayout = new RelativeLayout.LayoutParams((int)screenWidth,
                (int)headerHeight);
        imageView.setLayoutParams(imageLayout);
    }
}
