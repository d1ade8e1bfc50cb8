/*
 * Toolbar for the content page with back, comment and share buttons drawn in day or night
 * variants, plus a comment counter. Back and comment presses log an analytics event named after
 * the hosting activity class, then finish the host or call its notifyListener.
 */
package com.evrotia.app.news;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.app.view.DarkAdaptedImage;

/**
 * 内容页工具栏
 */
public class BaseContentToolBar extends RelativeLayout {

    private final NewsContentBaseActivity host;

    DarkAdaptedImage backButton;

    DarkAdaptedImage commentButton;

    TextView commentCountView;

    DarkAdaptedImage shareButton;

    public void hideCommentButton() {
        commentButton.setVisibility(View.GONE);
    }

    public void showCommentButton() {
        commentButton.setVisibility(View.VISIBLE);
    }

    public BaseContentToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // host stays null unless the toolbar is inflated inside a NewsContentBaseActivity, and
        // both click handlers call methods on it.
        if (context instanceof NewsContentBaseActivity) {
            this.host = (NewsContentBaseActivity) context;
        } else {
            this.host = null;
        }
    }

    public void setCommentCount(int count) {
        // Zero or negative counts hide the counter with INVISIBLE, which keeps its space in the
        // layout; for example, 12 shows "12" and 0 hides it.
        if (count > 0) {
            commentCountView.setText(String.valueOf(count));
            commentCountView.setVisibility(View.VISIBLE);
        } else {
            commentCountView.setVisibility(View.INVISIBLE);
        }
    }

    void applyIcons() {
        backButton.setDayNightBackground(R.drawable.back_selector,
                R.drawable.back_night_selector);
        commentButton.setDayNightBackground(R.drawable.comment_selector,
                R.drawable.comment_night_selector);
        shareButton.setDayNightBackground(R.drawable.share_selector,
                R.drawable.share_night_selector);
    }

    void onBackClick(View view) {
        // The event category is the simple class name of the context, which is the concrete
        // activity subclass.
        com.google.analytics.tracking.android.EasyTracker.getTracker().sendEvent(getContext().getClass().getSimpleName(), "press", "back", 0L);
        host.finish();
    }

    void onCommentClick() {
        com.google.analytics.tracking.android.EasyTracker.getTracker().sendEvent(getContext().getClass().getSimpleName(), "press", "comment",
                0L);
        host.notifyListener();
    }
}
