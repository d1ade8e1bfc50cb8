/*
 * Binds a drawable resource id to the text pattern that stands for it.
 */
package com.evrotia.app.broadcastroom.model;

public class Emoji {
    public int id;
    public String pattern;

    public Emoji(int resId, String patt) {
        id = resId;
        pattern = patt;
    }
}
