/*
 * Caches the views of one function-list row for reuse. MsgBadgeUpdateTask pairs holders with
 * FunItem entries by index.
 */
package com.jb.ggbook.ui.component;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class FunItemHolder {
    PersonAccountViewPro2 outer;

    FunItemHolder(PersonAccountViewPro2 outer) {
        this.outer = outer;
    }

    RelativeLayout container;

    TextView titleView;

    ImageView iconView;

    /**
     * Shows the unread-message count; MsgBadgeUpdateTask sets its text and visibility.
     */
    TextView badgeView;

    int position;
}
