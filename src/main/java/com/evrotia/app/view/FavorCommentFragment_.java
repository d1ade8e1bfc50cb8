/*
 * NewsListView subclass whose constructors fill the inherited empty message, error placeholder,
 * subtitle array and title array from resources. onFinishInflate then binds the pull-to-refresh
 * list. showEmptyMessage is deferred onto the handler's thread instead of running in the caller.
 */
package com.evrotia.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evrotia.app.news.R;

public final class FavorCommentFragment_ extends NewsListView {
    private Context hostContext;
    private boolean inflated = false;
    /**
     * Bound to the looper of the thread that constructs the view; showEmptyMessage posts to it.
     */
    private Handler handler = new Handler();

    public FavorCommentFragment_(Context context) {
        super(context);
        initResources();
    }

    public FavorCommentFragment_(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    private void initResources() {
        hostContext = getContext();
        if (hostContext instanceof Activity) {
            Activity activity = (Activity) hostContext;
        }
        Resources res = hostContext.getResources();
        emptyMessage = res.getString(R.string.noMoreComment);
        placeholderText = res.getString(R.string.web_error_tips);
        subtitles = res.getStringArray(R.array.favorCommentIds);
        titles = res.getStringArray(R.array.favorCommentNames);
    }

    private void bindListView() {
        listView = (PullToRefreshListView) findViewById(R.id.favorCommentsContainer);
    }

    @Override
    public void onFinishInflate() {
        // The flag limits the list binding to one pass if onFinishInflate runs again. Binding
        // before super means listView is already set when NewsListView's own onFinishInflate runs.
        if (!inflated) {
            inflated = true;
            bindListView();
        }
        super.onFinishInflate();
    }

    @Override
    public void showEmptyMessage() {
        // Posting lets callers on other threads request the message, and it runs after pending
        // work. A RuntimeException from the parent method is logged instead of propagating.
        handler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    FavorCommentFragment_.super.showEmptyMessage();
                } catch (RuntimeException e) {
                    Log.e(FavorCommentFragment_.class.getSimpleName(),
                            "A runtime exception was thrown while executing code in a runnable",
                            e);
                }
            }
        });
    }
}
