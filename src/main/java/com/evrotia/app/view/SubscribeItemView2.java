/*
 * Builds a SubscribeItemView from the subscribe_item layout and accepts XML attributes. create
 * calls onFinishInflate directly, which inflates the layout into this view once, assigns the lock
 * icon and title fields, and then applies the parent's default style.
 */
package com.evrotia.app.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evrotia.app.news.R;

public final class SubscribeItemView2 extends SubscribeItemView {

    private boolean inflated = false;
    private Context hostContext;

    public SubscribeItemView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext();
    }

    private void initContext() {
        hostContext = getContext();
        if (hostContext instanceof Activity) {
            Activity activity = (Activity) hostContext;
        }
    }

    private void bindViews() {
        lockIcon = findViewById(R.id.lockedIcon);
        titleView = (TextView) findViewById(R.id.text);
        // Comes after the lookups, so both found views are in place when the default style is
        // applied.
        applyDefaultStyle();
    }

    @Override
    public void onFinishInflate() {
        // The flag prevents a second inflation if the framework also calls onFinishInflate after
        // XML inflation.
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.subscribe_item, this);
            bindViews();
        }
        super.onFinishInflate();
    }

    public static SubscribeItemView create(Context context, AttributeSet attrs) {
        SubscribeItemView2 instance = new SubscribeItemView2(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

}
