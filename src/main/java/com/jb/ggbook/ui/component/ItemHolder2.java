/*
 * Holds the icon, the title view and an index for one chapter-list row, plus the adapter that owns
 * the row.
 */
package com.jb.ggbook.ui.component;

import android.widget.ImageView;
import android.widget.TextView;

class ItemHolder2 {
    ImageView icon;
    TextView title;
    int index;
    final ChapterListAdapter owner;

    ItemHolder2(ChapterListAdapter adapter) {
        this.owner = adapter;
    }
}
