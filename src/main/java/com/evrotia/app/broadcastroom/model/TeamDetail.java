package com.evrotia.app.broadcastroom.model;

/**
 * One side of a match in the schedule: name, total score and the scores of periods (sets) 1 to 5,
 * "-" for one not played.
 */
public class TeamDetail {
    public String playerName = "";
    public String score = "";
    public String m1 = "";
    public String m2 = "";
    public String m3 = "";
    public String m4 = "";
    public String m5 = "";
}
