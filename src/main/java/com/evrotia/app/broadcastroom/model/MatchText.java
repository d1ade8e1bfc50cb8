/*
 * Holds host, match name and guest strings; the three-argument constructor takes them in that
 * order, with the host first and the guest last.
 */
package com.evrotia.app.broadcastroom.model;

public class MatchText {
    public String host = "";
    public String name = "";
    public String guest = "";

    public MatchText() {
    }

    public MatchText(String hostTeam, String matchName, String guestTeam) {
        host = hostTeam;
        name = matchName;
        guest = guestTeam;
    }
}
