/*
 * Wraps a list of ChatMessage entries, which starts empty.
 */
package com.evrotia.app.broadcastroom.model;

import java.util.ArrayList;

public class FeedList {
    public ArrayList<ChatMessage> entries = new ArrayList<>();
}
