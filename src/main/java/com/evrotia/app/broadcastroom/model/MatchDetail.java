/*
 * Pairs a title with home and guest TeamDetail objects, which are created eagerly; title starts as
 * null.
 */
package com.evrotia.app.broadcastroom.model;

public class MatchDetail {
    public String title;

    public TeamDetail home = new TeamDetail();
    public TeamDetail guest = new TeamDetail();
}
