/*
 * ChatItemView subclass that inflates live_item into itself and binds the title and content views
 * that setChat uses.
 */
package com.evrotia.app.view;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.evrotia.app.news.R;

public final class LiveItemView extends ChatItemView {
    private Context hostContext;
    private boolean inflated = false;

    public LiveItemView(Context context) {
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
        titleView = (TextView) findViewById(R.id.userName);
        contentView = (TextView) findViewById(R.id.commentContent);
    }

    @Override
    public void onFinishInflate() {
        // The guard prevents a second inflation if onFinishInflate is called again.
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.live_item, this);
            bindViews();
        }
        super.onFinishInflate();
    }

    /**
     * The view is built in code rather than inflated from XML, so the framework does not call
     * onFinishInflate. Calling it here inflates and binds the children before the caller can use
     * setChat.
     */
    public static ChatItemView create(Context context) {
        LiveItemView instance = new LiveItemView(context);
        instance.onFinishInflate();
        return instance;
    }
}
