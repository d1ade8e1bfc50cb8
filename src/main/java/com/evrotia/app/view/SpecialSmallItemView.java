/*
 * Builds a SpecialItemView2 from the special_small_item layout. create calls onFinishInflate
 * directly; that call inflates the layout into this view and assigns the logo, title and intro
 * fields that bind needs.
 */
package com.evrotia.app.view;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.app.news.R;

public final class SpecialSmallItemView extends SpecialItemView2 {

    private boolean inflated = false;
    private Context hostContext;

    public SpecialSmallItemView(Context context) {
        super(context);
        initContext();
    }

    private void initContext() {
        hostContext = getContext();
        if (hostContext instanceof Activity) {
            Activity activity = (Activity) hostContext;
        }
    }

    private void bindViews() {
        logoView = (ImageView) findViewById(R.id.logo);
        titleView = (TextView) findViewById(R.id.title);
        introView = (TextView) findViewById(R.id.intro);
    }

    @Override
    public void onFinishInflate() {
        // The flag ensures that a second onFinishInflate, for instance from the framework, adds no
        // duplicate children.
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.special_small_item, this);
            bindViews();
        }
        super.onFinishInflate();
    }

    /**
     * The returned view is ready for bind; one made with the plain constructor has no children
     * until onFinishInflate runs.
     */
    public static SpecialItemView2 create(Context context) {
        SpecialSmallItemView instance = new SpecialSmallItemView(context);
        instance.onFinishInflate();
        return instance;
    }

}
