/*
 * Header bar that shows a channel name; an empty or null name hides the label but keeps its space.
 */
package com.evrotia.app.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ChannelHeaderView extends RelativeLayout {

    TextView channelName;

    public ChannelHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChannelName(String channel) {
        if (TextUtils.isEmpty(channel)) {
            // INVISIBLE rather than GONE keeps the layout height stable; the previous text stays
            // but is not shown.
            channelName.setVisibility(INVISIBLE);
        } else {
            this.channelName.setText(channel);
            this.channelName.setVisibility(VISIBLE);
        }
    }
}
