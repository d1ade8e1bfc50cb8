package com.evrotia.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.app.data.ThemeHelper;
import com.evrotia.app.entity.TopicItem;
import com.evrotia.app.news.R;

/**
 * Row for a topic, with name, intro and image. A subclass binds the three views before bind is
 * called.
 */
public class SpecialItemView2 extends RelativeLayout {
    TextView titleView;
    TextView introView;
    ImageView logoView;

    public SpecialItemView2(Context context) {
        super(context);
    }

    public void bind(TopicItem special) {
        com.d.a_2 requester = new com.d.a_2(logoView);
        titleView.setText(special.getName());
        introView.setText(special.getIntro());
        com.d.b.d cb = new com.d.b.d() {
            @Override
            protected void a(String url, ImageView view, Bitmap data, com.d.b.c_2 status) {
                // A null bitmap falls back to the headline placeholder, so a failed load still
                // shows an image.
                Bitmap image = data == null ? requester.e(R.drawable.newslist_headline_fallback)
                        : data;
                view.setImageBitmap(image);
            }
        };
        cb.a(special.getImage()).a(true).b(false).c(0).d(R.drawable.newslist_headline_fallback)
                .a(requester.e(R.drawable.newslist_headline_fallback)).e(-1);
        requester.a(logoView).a(cb);
        // The theme is applied on every bind, so a reused row picks up the current theme.
        ThemeHelper.applyTheme(this);
    }
}
