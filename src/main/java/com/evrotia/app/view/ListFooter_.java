/*
 * Footer for load-more lists that looks up its progress bar and text once inflation finishes. It
 * runs showHasMore later through a Handler created with the view, so the work happens on that
 * thread's queue after the caller returns. A runtime exception inside the posted call is logged
 * rather than thrown.
 */
package com.evrotia.app.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrotia.app.news.R;

public final class ListFooter_ extends LoadMoreFooterView {
    private Context context;
    /**
     * Guards bindViews so that repeated onFinishInflate calls look up the children only once.
     */
    private boolean inflated = false;
    private Handler handler = new Handler();

    public ListFooter_(Context context, AttributeSet attrs) {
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
        progressBar = (ProgressBar) findViewById(R.id.pulldown_footer_loading);
        footerText = (TextView) findViewById(R.id.textView);
    }

    @Override
    public void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            bindViews();
        }
        super.onFinishInflate();
    }

    @Override
    public void showHasMore() {
        handler.post(new Runnable() {
            public void run() {
                try {
                    ListFooter_.super.showHasMore();
                } catch (RuntimeException e) {
                    Log.e("ListFooter_",
                            "A runtime exception was thrown while executing code in a runnable",
                            e);
                }
            }
        });
    }

}
