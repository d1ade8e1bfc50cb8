package com.evrotia.app.broadcastroom.model;

/**
 * One chat message of a room: parentId is the comment it answers (0 for none), time the send time
 * in epoch milliseconds, supports its like count.
 */
public class Chat {
    public long id;
    public long parentId;
    public long replyId;
    public int type;
    public int state;
    public String nickname = "";
    public String avatar = "";
    public String content = "";
    public long time;
    public int supports;
}
