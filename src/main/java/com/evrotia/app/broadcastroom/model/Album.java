/*
 * Groups a list of AlbumItem entries with a title and description; the list starts empty.
 */
package com.evrotia.app.broadcastroom.model;

import java.util.ArrayList;

public class Album {
    public String title = "";
    public String description = "";
    public ArrayList<AlbumItem> items = new ArrayList<>();
}
