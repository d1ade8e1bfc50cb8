/*
 * FinanceItemView subclass that inflates its own finance_bar_item layout into itself on the first
 * onFinishInflate, then binds the inherited value, name, change and arrow views.
 */
package com.evrotia.app.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.app.news.R;

public final class FinanceBarItem_ extends FinanceItemView {
    private Context hostContext;
    private boolean inflated = false;

    public FinanceBarItem_(Context context) {
        super(context);
        initContext();
    }

    public FinanceBarItem_(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext();
    }

    public FinanceBarItem_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initContext();
    }

    private void initContext() {
        hostContext = getContext();
        if (hostContext instanceof Activity) {
            Activity activity = (Activity) hostContext;
        }
    }

    private void bindViews() {
        valueView = (TextView) findViewById(R.id.txtCurrent);
        nameView = (TextView) findViewById(R.id.txtName);
        changeView = (TextView) findViewById(R.id.txtDiff);
        arrowView = (ImageView) findViewById(R.id.imgArrow);
    }

    @Override
    public void onFinishInflate() {
        // The guard stops the layout from being inflated twice, which would attach a second copy
        // of the children to this view.
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.finance_bar_item, this);
            bindViews();
        }
        // Views are bound before super runs, so the parent's onFinishInflate already sees them
        // set.
        super.onFinishInflate();
    }
}
