/*
 * Header layout that looks up its title text and header image once XML inflation finishes, then
 * passes on to LiveHeaderLayout.onFinishInflate.
 */
package com.evrotia.app.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.app.news.R;

public final class LiveHeader_ extends LiveHeaderLayout {
    private Context context;
    private boolean inflated = false;

    public LiveHeader_(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext();
    }

    private void initContext() {
        context = getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
        }
    }

    private void bindViews() {
        titleText = (TextView) findViewById(R.id.headerTitle);
        headerImage = (ImageView) findViewById(R.id.headerImage);
    }

    @Override
    public void onFinishInflate() {
        // The flag makes the lookup happen only once, and it runs before super so the fields are
        // already set when the base class's onFinishInflate runs.
        if (!inflated) {
            inflated = true;
            bindViews();
        }
        super.onFinishInflate();
    }

}
