package com.evrotia.app.broadcastroom.model;

/**
 * A basketball player's line in a game, as shown: rebounds as "total(defensive-offensive)", field
 * goals as "made-attempted", three-pointers and free throws as "made/attempted".
 */
public class PlayerData {
    public String number = "";
    public String playerName = "";
    public String isFirst = "";
    public String minutes = "";
    public String points = "";
    public String reboundsSummary = "";
    public String assists = "";
    public String fieldGoals = "";
    public String threePointers = "";
    public String freeThrows = "";
    public String blocks = "";
    public String steals = "";
    public String fouls = "";
    public String turnovers = "";
    public String plusMinus = "";
}
