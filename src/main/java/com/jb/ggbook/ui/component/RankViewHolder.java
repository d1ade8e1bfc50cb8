/*
 * Caches the child views of one rank row, so getView can rebind a recycled row by reading its tag.
 * position records the row index last bound to this holder.
 */
package com.jb.ggbook.ui.component;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class RankViewHolder {
    RelativeLayout itemLayout;
    ImageView defaultCover;
    ImageView bookCover;
    TextView nameText;
    TextView authorText;
    TextView categoryText;
    TextView timeText;
    TextView divider;
    TextView endText;
    int position;
    final RankListAdapter2 owner;

    RankViewHolder(RankListAdapter2 adapter) {
        this.owner = adapter;
    }
}
