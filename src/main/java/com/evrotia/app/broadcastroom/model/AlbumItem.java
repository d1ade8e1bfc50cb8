/*
 * Pairs a name with a URL, and both start as empty strings.
 */
package com.evrotia.app.broadcastroom.model;

public class AlbumItem {
    public String name = "";
    public String url = "";
}
