/*
 * Pairs an image URL with a title; the no-argument constructor leaves both as empty strings.
 */
package com.evrotia.app.broadcastroom.model;

public class ImageLink {
    public String url = "";
    public String title = "";

    public ImageLink() {
    }

    public ImageLink(String u, String t) {
        url = u;
        title = t;
    }
}
