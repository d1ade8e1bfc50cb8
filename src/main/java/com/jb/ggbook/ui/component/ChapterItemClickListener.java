/*
 * Handles a click on a shelf item. Outside edit mode, and only while the adapter's dirty flag is
 * set, it clears the flag and looks up the item at the stored position in the shelf's task list.
 * If the shelf reports that item as not ready, it sets the flag again and shows a short toast.
 */
package com.jb.ggbook.ui.component;

import android.view.View;
import android.widget.Toast;

import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.ui.component.tabitem.TabItemData;

import java.util.List;

class ChapterItemClickListener implements View.OnClickListener {
    final BookshelfAdapter listOwner;
    final int position;

    ChapterItemClickListener(BookshelfAdapter listOwner, int position) {
        this.listOwner = listOwner;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (!listOwner.isEditMode()) {
            // The dirty flag acts as a one-shot gate: once an item is found ready, the flag stays
            // false, so later clicks do nothing until other code sets it again.
            if (listOwner.dirty) {
                listOwner.dirty = false;

                List booklist = listOwner.shelf.getTaskItems();

                // A stale position past the end of a shrunken list is skipped, and the flag stays
                // cleared.
                if ((position >= 0) && (position < booklist.size())) {
                    TabItemData info = ((TabItemData) booklist.get(position));

                    if (!listOwner.shelf.isItemReady(info)) {
                        listOwner.dirty = true;
                        Toast.makeText(
                                listOwner.context,
                                listOwner.context.getResources().getString(
                                        R.string.this_book_unexist),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}
