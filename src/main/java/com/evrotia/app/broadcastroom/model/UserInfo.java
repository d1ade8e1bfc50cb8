package com.evrotia.app.broadcastroom.model;

public class UserInfo {
    /**
     * The no-arg form gives empty strings, unlike the one-arg form.
     */
    public UserInfo() {
        nickname = "";
        avatar = "";
    }

    // Only the nickname is set; avatar stays null
    public UserInfo(String name) {
        nickname = name;
    }

    public long userId;
    public String nickname;
    public String avatar;
}
