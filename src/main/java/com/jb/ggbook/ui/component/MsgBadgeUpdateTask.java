/*
 * Refreshes the unread-message badges on the owner's function-list rows from owner.msgCount. Items
 * and holders are paired by index.
 */
package com.jb.ggbook.ui.component;

import android.view.View;

class MsgBadgeUpdateTask implements Runnable {
    PersonAccountViewPro2 owner;

    MsgBadgeUpdateTask(PersonAccountViewPro2 owner) {
        this.owner = owner;
    }

    public void run() {
        if (null != owner.funItemList && null != owner.funItemList) {
            for (int i = 0; i < owner.funItemList.size(); i++) {
                // Stops pairing once holders run out, so items beyond holderList.size() are
                // skipped.
                if (i < owner.holderList.size()) {
                    FunItemHolder holder = (FunItemHolder) owner.holderList
                            .get(i);
                    FunItem fItem = (FunItem) owner.funItemList.get(i);
                    // Only the type 9 row shows a count. For example, msgCount 12 shows "9",
                    // msgCount 3 shows "3", and 0 or less hides the badge with INVISIBLE, which
                    // keeps its space.
                    if (fItem.type == 9) {
                        holder.badgeView.setVisibility(View.VISIBLE);
                        if (owner.msgCount > 9) {
                            holder.badgeView.setVisibility(View.VISIBLE);
                            holder.badgeView.setText("9");
                        } else if (owner.msgCount <= 0) {
                            holder.badgeView.setVisibility(View.INVISIBLE);
                            holder.badgeView.setText("0");
                        } else {
                            holder.badgeView.setVisibility(View.VISIBLE);
                            holder.badgeView.setText(owner.msgCount + "");
                        }
                    } else {
                        // Every other row hides its badge with GONE.
                        holder.badgeView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}
