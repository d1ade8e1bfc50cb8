/*
 * City-picker row built in code: create constructs it and calls onFinishInflate itself, which
 * inflates province_item into the view and binds the province label and the city grid.
 */
package com.evrotia.app.view;

import android.app.Activity;
import android.content.Context;
import android.widget.GridView;
import android.widget.TextView;

import com.evrotia.app.news.R;

public final class ProvinceItemView extends CityPickerView {
    private Context context;
    private boolean inflated = false;

    public ProvinceItemView(Context context) {
        super(context);
        initContext();
    }

    private void initContext() {
        context = getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
        }
    }

    private void bindViews() {
        provinceView = (TextView) findViewById(R.id.provider);
        cityGrid = (GridView) findViewById(R.id.cities);
    }

    @Override
    public void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.province_item, this);
            bindViews();
        }
        super.onFinishInflate();
    }

    /**
     * A view made with new gets no onFinishInflate from LayoutInflater, so this call is what fills
     * the view; without it, provinceView and cityGrid stay null.
     */
    public static CityPickerView create(Context context) {
        ProvinceItemView view = new ProvinceItemView(context);
        view.onFinishInflate();
        return view;
    }

}
