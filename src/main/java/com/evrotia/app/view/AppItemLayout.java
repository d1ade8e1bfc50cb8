/*
 * Builds an AppItemView whose children come from the apps_item layout. The create factory
 * constructs the view and calls onFinishInflate itself. That call inflates the layout into this
 * view and fills the parent's text and logo fields, so AppItemView.bind works on the returned
 * view.
 */
package com.evrotia.app.view;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.app.news.R;

public final class AppItemLayout extends AppItemView {

    private boolean inflated = false;
    private Context hostContext;

    public AppItemLayout(Context context) {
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
        secondaryText = (TextView) findViewById(R.id.appName);
        logoView = (ImageView) findViewById(R.id.appLogo);
        primaryText = (TextView) findViewById(R.id.appIntro);
    }

    @Override
    public void onFinishInflate() {
        // The flag stops a second inflation, with duplicate children, when onFinishInflate runs
        // both from create and from the framework.
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.apps_item, this);
            bindViews();
        }
        super.onFinishInflate();
    }

    public static AppItemView create(Context context) {
        AppItemLayout instance = new AppItemLayout(context);
        instance.onFinishInflate();
        return instance;
    }

}
