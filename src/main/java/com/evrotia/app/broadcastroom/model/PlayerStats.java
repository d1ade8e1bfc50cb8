package com.evrotia.app.broadcastroom.model;

/**
 * A football player's statistics in a match.
 */
public class PlayerStats {
    public String name = "";
    public int number;
    public String position = "";
    public int passSuccess;
    public int passAttempt;
    public int throughPass;
    public int savedBlock;
    public int block;
    public int shotBlocks;
    public int headBlocks;
    public int tackles;
    public int speedPassSuccess;
    public int speedPass;
    public int foul;
    public int fouled;
    public int offside;
    public int assist;
    public int shotOnTarget;
    public int shot;
    public int redCard;
    public int yellowCard;
    public int goal;
}
