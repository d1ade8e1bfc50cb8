/*
 * Pairs display text with a URL; the two-argument constructor takes the text first, while
 * ImageLink's constructor takes the URL first.
 */
package com.evrotia.app.broadcastroom.model;

public class Link {
    public String text = "";
    public String url = "";

    public Link() {
    }

    public Link(String t, String u) {
        text = t;
        url = u;
    }
}
