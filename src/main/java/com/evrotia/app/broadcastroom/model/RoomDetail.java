/*
 * Collects a room's display data: its texts and URLs, paging and position integers, start time, an
 * int duration, status fields, image links, a Stats object and its comments.
 */
package com.evrotia.app.broadcastroom.model;

import java.util.ArrayList;

public class RoomDetail {
    public String title = "";
    public String subtitle = "";
    public String coverUrl = "";
    public String shareUrl = "";

    public int index;
    public int position;
    public int roomType;
    public int pageCount;

    public long startTime;
    public int duration;

    public int status;
    public int flag;
    public int maxPlayers;

    public ArrayList<ImageLink> links = new ArrayList<>();

    public Stats stats = new Stats();

    /**
     * SortableComment orders by time, so sorting this list puts the earliest comment first.
     */
    public ArrayList<SortableComment> comments = new ArrayList<>();
}
