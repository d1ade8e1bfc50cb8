package com.evrotia.app.broadcastroom.model;

/**
 * A basketball team's totals in a game; the percentages carry their "%".
 */
public class BasketballStats {
    public String points = "";
    public String fieldGoalsMade = "";
    public String fieldGoalsAttempted = "";
    public String fieldGoalPercent = "";
    public String threePointMade = "";
    public String threePointAttempted = "";
    public String threePointPercent = "";
    public String freeThrowsMade = "";
    public String freeThrowsAttempted = "";
    public String freeThrowPercent = "";
    public String offensiveRebounds = "";
    public String defensiveRebounds = "";
    public String totalRebounds = "";
    public String assists = "";
    public String turnovers = "";
    public String steals = "";
    public String blocks = "";
    public String fouls = "";
}
