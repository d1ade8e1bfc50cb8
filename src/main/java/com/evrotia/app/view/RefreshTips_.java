/*
 * Connects the views of an inflated refresh-status layout to the fields inherited from
 * RefreshStatusView, and makes the refresh button call the inherited triggerRefresh.
 * onFinishInflate does the binding once per instance, guarded by a flag, and does it before
 * delegating to the superclass.
 */
package com.evrotia.app.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evrotia.app.news.R;

public final class RefreshTips_ extends RefreshStatusView {

    private Context context;
    /**
     * Set on the first onFinishInflate so a repeated call does not look the views up again or add
     * a second click listener.
     */
    private boolean initialized = false;

    public RefreshTips_(Context context) {
        super(context);
        initContext();
    }

    public RefreshTips_(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext();
    }

    private void initContext() {
        this.context = getContext();
        if ((context instanceof Activity)) {
            Activity activity = (Activity)context;
        }
    }

    private void bindViews() {
        this.refreshButton = ((TextView)findViewById(R.id.refreshButton));
        this.tipsText = ((DarkAdaptedText)findViewById(R.id.refreshingTips));
        this.progressWheel = ((ProgressWheel)findViewById(R.id.refreshLoadingTips));
        this.netText = ((TextView)findViewById(R.id.refreshingErrorTips));
        this.progressBackground = findViewById(R.id.loadingPanel);

        // The button is looked up again so a layout without it gets no listener, instead of
        // failing on null.
        View view = findViewById(R.id.refreshButton);
        if (view != null)
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    RefreshTips_.this.triggerRefresh();
                }
            });
    }

    @Override
    public void onFinishInflate() {
        // The fields are filled before super.onFinishInflate runs, so any use of them there sees
        // views that are already bound.
        if (!initialized) {
            initialized = true;
            bindViews();
        }
        super.onFinishInflate();
    }
}
