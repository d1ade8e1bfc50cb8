/*
 * Describes a room: its id, display strings, room type, audio flag, user counts and status.
 */
package com.evrotia.app.broadcastroom.model;

public class Room {
    /**
     * Fills all seven string fields with empty strings, unlike the six-argument constructor. In
     * both constructors, userCount and maxUsers keep the default value 0.
     */
    public Room() {
        cover = "";
        name = "";
        type = "";
        emcee = "";
        notice = "";
        topic = "";
        tag = "";
    }

    // Strings not passed here stay null
    public Room(long id, String type, int roomType, boolean hasAudio, String emcee, int status) {
        this.id = id;
        this.type = type;
        this.roomType = roomType;
        this.hasAudio = hasAudio;
        this.emcee = emcee;
        this.status = status;
    }

    public long id;

    public String cover;
    public String name;
    public String type;
    public String emcee;
    public String notice;
    public String topic;
    public String tag;

    public int roomType;
    public boolean hasAudio;
    public int userCount;
    public int maxUsers;
    public int status;
}
