package com.evrotia.app.broadcastroom.model;

public class Stats {
    public String homeStat = "";
    public String guestStat = "";
    public String summary = "";
    /**
     * goals and fouls start at 0; the text fields start empty.
     */
    public int goals;
    public int fouls;
    /** The room header: team names, their scores and the match time text. */
    public String hostName = "";
    public String guestName = "";
    public int hostScore;
    public int guestScore;
    public String timing = "";
}
