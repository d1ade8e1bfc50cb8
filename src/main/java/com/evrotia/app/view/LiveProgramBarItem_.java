/*
 * Program bar item that, on its first onFinishInflate, inflates live_program_bar_item into itself
 * and binds its name text view.
 */
package com.evrotia.app.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evrotia.app.news.R;

public final class LiveProgramBarItem_ extends ProgramItemView {
    private Context context;
    private boolean inflated = false;

    public LiveProgramBarItem_(Context context) {
        super(context);
        initContext();
    }

    public LiveProgramBarItem_(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext();
    }

    public LiveProgramBarItem_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initContext();
    }

    private void initContext() {
        context = getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
        }
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.txtName);
    }

    @Override
    public void onFinishInflate() {
        // None of the three constructors calls onFinishInflate (LayoutInflater does), so titleView
        // stays null until it runs. The flag stops a second call from inflating the children
        // twice.
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.live_program_bar_item, this);
            bindViews();
        }
        super.onFinishInflate();
    }

}
