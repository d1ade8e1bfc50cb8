/*
 * Summarizes one match: its title, teams, start time, scores, live and finished flags, and the
 * versus label. Status starts at -1, and both scores are strings that start at "0".
 */
package com.evrotia.app.broadcastroom.model;

public class MatchInfo {
    public String title = "";
    public int status = -1;

    public String hostTeam = "";
    public String guestTeam = "";

    public long startTime = 0;

    public String hostScore = "0";
    public String guestScore = "0";

    public boolean live = false;
    public boolean finished = false;
    public String versusText = "VS";
}
