/*
 * Holds a titled lineup of starting and substitute players, with team id, position and order
 * integers that default to zero.
 */
package com.evrotia.app.broadcastroom.model;

import java.util.ArrayList;

public class Lineup {
    public String title = "";
    public ArrayList<Player> starters = new ArrayList<>();
    public ArrayList<Player> substitutes = new ArrayList<>();

    public int teamId;
    public int position;
    public int order;
}
