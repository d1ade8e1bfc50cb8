/*
 * Carries one broadcast's text, comments, view count, image links and timing. Strings and lists
 * start empty and numbers at zero, except the two team names, which default to placeholder labels
 * for the guest and host teams.
 */
package com.evrotia.app.broadcastroom.model;

import java.util.ArrayList;

public class Broadcast {
    public String title = "";
    public String subtitle = "";

    public ArrayList<Comment> comments = new ArrayList<>();

    public int viewCount = 0;

    public ArrayList<ImageLink> links = new ArrayList<>();

    public String description = "";

    public long startTime = 0;
    public long endTime = 0;
    public long duration = 0;

    public String guestTeam = "客队";
    public String hostTeam = "主队";
}
