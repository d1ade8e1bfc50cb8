/*
 * Comment-screen title bar. Its back button either finishes the host activity or hands back
 * handling to NewsCommentActivity, and its comment button opens the host's reply input. Both
 * buttons also send an analytics event. The host context must implement TextEditCallback.
 */
package com.evrotia.app.news;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.evrotia.app.view.DarkAdaptedImage;
import com.evrotia.app.widgets.TextEditPanel;

public class NewsTitleBar extends RelativeLayout {

    ImageView logoView;
    DarkAdaptedImage editButton;
    DarkAdaptedImage backButton;
    private boolean finishOnBack = false;
    private final TextEditPanel.TextEditCallback host;

    public NewsTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Outside the layout editor, a context that does not implement TextEditCallback makes this
        // cast throw, so the bar cannot be created.
        host = isInEditMode() ? null : (TextEditPanel.TextEditCallback) context;
    }

    void applyNightTheme() {
        editButton.setDayNightBackground(R.drawable.comment_bar_edit_selector,
                R.drawable.comment_bar_edit_night_selector);
        backButton.setDayNightSrc(R.drawable.back, R.drawable.back_night);
    }

    void onBackClick(View view) {
    	EasyTracker.getTracker().sendEvent(getContext().getClass().getSimpleName(), "press", "back", 0l);
        // NewsCommentActivity sets this when the list was built from a newsUrl. Otherwise that
        // activity's handleBackPress decides, and when it returns false this tap does nothing. Any
        // other activity just finishes.
        if (finishOnBack) {
            ((Activity) getContext()).finish();
        } else {
            if (getContext() instanceof NewsCommentActivity)
                ((NewsCommentActivity) getContext()).handleBackPress();
            else {
                ((Activity) getContext()).finish();
            }
        }
    }

    void onCommentClick() {
    	EasyTracker.getTracker().sendEvent(getContext().getClass().getSimpleName(), "press", "comment", 0l);

        // In NewsCommentActivity the input opens only when the comment list has finished loading.
        host.onReplyOpened();
    }

    public void setFinishOnBack(Boolean isFinish) {
        // A null argument throws here when it is unboxed.
        finishOnBack = isFinish;
    }

}
