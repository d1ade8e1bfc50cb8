/*
 * Builds a CityItemView from the city_item layout. create calls onFinishInflate directly; that
 * call inflates the layout into this view once and assigns the name and selection-icon fields, so
 * setName and setSelected work on the result.
 */
package com.evrotia.app.view;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.app.news.R;

public final class CityItemLayout extends CityItemView {

    private boolean inflated = false;
    private Context hostContext;

    public CityItemLayout(Context context) {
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
        nameView = (TextView) findViewById(R.id.city);
        selectedIcon = (ImageView) findViewById(R.id.selected);
    }

    @Override
    public void onFinishInflate() {
        // Guards against inflating the children twice when both create and the framework call
        // onFinishInflate.
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.city_item, this);
            bindViews();
        }
        super.onFinishInflate();
    }

    public static CityItemView create(Context context) {
        CityItemLayout instance = new CityItemLayout(context);
        instance.onFinishInflate();
        return instance;
    }

}
