package com.evrotia.app.broadcastroom.model;

/**
 * One row of a tennis ranking: rank, player name, country code, points and tournaments played.
 */
public class PlayerRanking {
    public String rank = "";
    public String name = "";
    public String code = "";
    public String score = "";
    public String count = "";
}
