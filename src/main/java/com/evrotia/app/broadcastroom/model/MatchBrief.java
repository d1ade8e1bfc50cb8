/*
 * Identifies a match by its id and the host and guest team names.
 */
package com.evrotia.app.broadcastroom.model;

public class MatchBrief {
    public int id;
    public String hostTeam = "";
    public String guestTeam = "";

    @Override
    public String toString() {
        return "id = " + id + "; hostTeam = " + hostTeam
        + "; guestTeam = " + guestTeam;
    }
}
