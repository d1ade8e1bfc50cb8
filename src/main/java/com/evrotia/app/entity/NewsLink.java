/*
 * Holds a link's title and url. The four-argument constructor also keeps a channel id and an item
 * id, which stay 0 when the link is built from title and url alone; only title and url are
 * readable.
 */
package com.evrotia.app.entity;

public class NewsLink {

    public NewsLink(int channelId, int id, String url, String title) {
        this.url = url;
        this.channelId = channelId;
        this.id = id;
        this.title = title;
    }

    private String url = "";

    private int channelId = 0;

    private int id = 0;

    private String title = "";

    public NewsLink(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
