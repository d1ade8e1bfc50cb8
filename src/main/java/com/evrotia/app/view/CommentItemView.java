/*
 * Row view that shows one comment's label and an icon for the side the comment took.
 */
package com.evrotia.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.app.entity.SupportOption;

public class CommentItemView extends LinearLayout {
    /**
     * Neither constructor assigns these three child views, so they must be set before bind runs.
     */
    TextView titleText;
    ImageView supporterIcon;
    ImageView opponentIcon;

    public CommentItemView(Context context, AttributeSet atts) {
        super(context, atts);
    }

    public void bind(SupportOption data) {
        titleText.setText(data.getLabel());
        // One icon is VISIBLE and the other GONE, so the row always shows exactly one side marker.
        if (data.isSupported()) {
            supporterIcon.setVisibility(View.VISIBLE);
            opponentIcon.setVisibility(View.GONE);
        } else {
            supporterIcon.setVisibility(View.GONE);
            opponentIcon.setVisibility(View.VISIBLE);
        }
    }
}
