/*
 * Caches references to one bookshelf row's cover, title and status views, a progress bar and a
 * state value, tied to the BookshelfAdapter that created it.
 */
package com.jb.ggbook.ui.component;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class ItemHolder {
    final BookshelfAdapter owner;
    ImageView coverView;
    TextView titleView;
    ImageView statusView;

    int state;
    ProgressBar progressBar;

    ItemHolder(BookshelfAdapter owner) {
        this.owner = owner;
    }

    public ImageView getCoverView() {
        return coverView;
    }

    public ImageView getStatusView() {
        return statusView;
    }
}
