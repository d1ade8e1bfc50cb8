/*
 * Data for one row of the owner's function list: an icon, a title, a type and an extra value.
 * MsgBadgeUpdateTask treats type 9 as the message row.
 */
package com.jb.ggbook.ui.component;

import android.graphics.drawable.Drawable;

class FunItem {
    PersonAccountViewPro2 outer;

    FunItem(PersonAccountViewPro2 outer) {
        this.outer = outer;
        icon = null;
        title = null;
        type = 0;
        extra = 0;
    }

    Drawable icon;

    String title;

    int type;

    int extra;
}
