/*
 * Holds one message's id, sender nickname, avatar, content, time string and image.
 */
package com.evrotia.app.broadcastroom.model;

public class Message2 {
    public Message2() {
    }

    /**
     * Copies every field except id, so a copy's id stays 0.
     */
    public Message2(Message2 source) {
        nickname = source.nickname;
        content = source.content;
        avatar = source.avatar;
        time = source.time;
        image = source.image;
    }

    public long id;
    public String nickname = "";
    public String content = "";
    public String avatar = "";
    public String time = "";
    public String image = "";
}
