/*
 * Specializes SpecialsAdapter2 by taking the first topic out of the items array and keeping it as
 * a header item, while the remaining topics become rows. moveTopItemToFront performs this split
 * once per load, itemCount and findItemById account for the detached topic, and clearItems resets
 * it so the next load can split again. findTopIndex binds the header view to this adapter and
 * shows it, or hides it when binding fails.
 */
package com.evrotia.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evrotia.app.entity.TopicItem;
import com.evrotia.app.view.SpecialItemView2;
import com.evrotia.app.view.SpecialSmallItemView;

/**
 * Adapting specials into a list view. The first special is for header
 *
 */
public class SpecialsAdapter extends SpecialsAdapter2 {

    /** the first special */
    private TopicItem special;

    public SpecialsAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SpecialItemView2 item = null;
        if (convertView == null) {
            item = SpecialSmallItemView.create(context);
        } else {
            item = (SpecialItemView2) convertView;
        }

        item.bind(items[position]);
        return item;
    }

    @Override
    public void clearItems() {
        super.clearItems();
        special = null;
    }

    @Override
    protected void moveTopItemToFront() {
        // Once special is set, further calls do nothing until clearItems, so the array is never
        // shortened twice.
        if (items == null || items.length == 0 || special != null) {
            return;
        }

        this.special = items[0];
        TopicItem[] temp = items;
        // With 5 topics, special takes the first and items keeps the other 4, each moved down one
        // index; getView position 0 then shows the second original topic.
        items = new TopicItem[temp.length - 1];
        System.arraycopy(temp, 1, items, 0, items.length);

    }

    @Override
    public int itemCount() {
        if (this.special == null) {
            return super.itemCount();
        }

        // Counts the detached topic as well: 4 rows plus the header gives 5.
        return super.itemCount() + 1;
    }

    @Override
    public TopicItem findItemById(long id) {
        if (special != null && id == special.getId()) {
            return special;
        }

        // An id of -1 also resolves to the header topic whenever one is set.
        if (special != null && id == -1) {
            return special;
        }

        return super.findItemById(id);
    }

    @Override
    public TopicItem getFirstItem() {
        return special;
    }

    public void findTopIndex() {
        // headerView is used without a null check here, so it must exist before this is called.
        boolean isSuccess = headerView.bind(this);
        if (!isSuccess) {
            hideSpecials();
        } else {
            headerView.setVisibility(View.VISIBLE);
            headerView.setPadding(0, 0, 0, 0);
        }

    }

    public void hideSpecials() {
        if (headerView != null) {
            headerView.setVisibility(View.GONE);
            // Top padding of minus the header height pulls it out of view; with headerHeight 120
            // the padding becomes -120.
            headerView.setPadding(0, -1 * headerHeight, 0, 0);
        }
    }
}
