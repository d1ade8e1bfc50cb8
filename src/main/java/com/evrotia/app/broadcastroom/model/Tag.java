/*
 * Holds a tag's name along with id and type integers.
 */
package com.evrotia.app.broadcastroom.model;

public class Tag {
    public String name = "";
    public int id;
    public int type;
}
