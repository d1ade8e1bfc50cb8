/*
 * Builds a CommentItemView2 from the favor_comment_item layout. create calls onFinishInflate
 * directly; that call inflates the layout into this view once and assigns the comment, user-name
 * and news-title text fields and the two background images. After that, bind can fill the row.
 */
package com.evrotia.app.view;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.evrotia.app.news.R;

public final class FavorCommentItemView extends CommentItemView2 {

    private boolean inflated = false;
    private Context hostContext;

    public FavorCommentItemView(Context context) {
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
        // The casts need these ids to be DarkAdaptedText and DarkAdaptedImage views in the layout;
        // any other view type throws a ClassCastException here.
        commentText = (DarkAdaptedText) findViewById(R.id.favorComment);
        leftBackground = (DarkAdaptedImage) findViewById(R.id.favorLeftBackground);
        rightBackground = (DarkAdaptedImage) findViewById(R.id.favorRightBackground);
        userNameText = (DarkAdaptedText) findViewById(R.id.userName);
        newsTitleText = (TextView) findViewById(R.id.newsTitle);
    }

    @Override
    public void onFinishInflate() {
        // Skips a second inflation when the framework calls onFinishInflate again.
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.favor_comment_item, this);
            bindViews();
        }
        super.onFinishInflate();
    }

    public static CommentItemView2 create(Context context) {
        FavorCommentItemView instance = new FavorCommentItemView(context);
        instance.onFinishInflate();
        return instance;
    }

}
