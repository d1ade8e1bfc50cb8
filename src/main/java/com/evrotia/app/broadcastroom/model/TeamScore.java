/*
 * Holds a named and described group of comments, with count, type, current page and total pages,
 * all starting at zero.
 */
package com.evrotia.app.broadcastroom.model;

import java.util.ArrayList;

public class TeamScore {
    public String name = "";
    public String description = "";
    public int count = 0;
    public int type = 0;
    public ArrayList<Comment> items = new ArrayList<>();
    public int page = 0;
    public int totalPages = 0;
}
