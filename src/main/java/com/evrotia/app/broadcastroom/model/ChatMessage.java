package com.evrotia.app.broadcastroom.model;

/**
 * One chat message of the older rooms: replyContent and replyAuthor are the message it answers,
 * audioType above 0 marks a voice clip (audioUrl, with audioText the words around it).
 */
public class ChatMessage {
    public long id;
    public String author = "";
    public String avatar = "";
    public String content = "";
    public String timestamp = "";
    public String replyContent = "";
    public String replyAuthor = "";
    public int replyCount;
    public int supportCount;
    public int audioType;
    public String audioText = "";
    public String audioUrl = "";
    public long chatId;
    public String lastSeen = "";
    public long threadId;
    public long groupId;
}
