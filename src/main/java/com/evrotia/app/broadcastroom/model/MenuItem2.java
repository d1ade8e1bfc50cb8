/*
 * Pairs an icon id with a string id; both are plain ints.
 */
package com.evrotia.app.broadcastroom.model;

public class MenuItem2 {
    public int iconId;
    public int stringId;

    public MenuItem2(int icon, int string) {
        iconId = icon;
        stringId = string;
    }
}
