package com.evrotia.app.broadcastroom.model;

/**
 * One chat message of a room: commentId is the comment it quotes (0 for none), time the send time
 * in epoch milliseconds, supports its like count.
 */
public class Chat {
    public long id;
    public long commentId;
    public long parentId;
    public long replyId;
    public int type;
    public int state;
    public String author = "";
    public String nickname = "";
    public String avatar = "";
    public String content = "";
    public long time;
    public int supports;
}
