/*
 * Holds a vote's id, count, title and content; the strings start empty.
 */
package com.evrotia.app.broadcastroom.model;

public class Vote {
    public int id;
    public int count;

    public String title = "";
    public String content = "";
}
