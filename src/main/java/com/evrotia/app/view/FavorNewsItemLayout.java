/*
 * Builds a FavorNewsItemView from the favor_news_item layout. create calls onFinishInflate
 * directly, which inflates the layout into this view once and assigns the title, comment-count and
 * icon fields. Until then, bind has no views to write to.
 */
package com.evrotia.app.view;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.app.news.R;

public final class FavorNewsItemLayout extends FavorNewsItemView {

    private boolean inflated = false;
    private Context hostContext;

    public FavorNewsItemLayout(Context context) {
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
        commentCountView = (TextView) findViewById(R.id.commentCount);
        titleView = (TextView) findViewById(R.id.favorNews);
        favorIcon = (ImageView) findViewById(R.id.topFavorImage);
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps the children from being added twice if the framework runs onFinishInflate
        // again.
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.favor_news_item, this);
            bindViews();
        }
        super.onFinishInflate();
    }

    public static FavorNewsItemView create(Context context) {
        FavorNewsItemLayout instance = new FavorNewsItemLayout(context);
        instance.onFinishInflate();
        return instance;
    }

}
