/*
 * Describes a player by name, avatar and nickname, plus index and count integers.
 */
package com.evrotia.app.broadcastroom.model;

public class Player {
    public String name = "";
    public String avatar = "";
    public String nickname = "";

    public int index;
    public int count;
}
