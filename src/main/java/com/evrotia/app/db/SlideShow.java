/*
 * Holds one SLIDE_SHOW row in memory: a nullable id key, article and channel ids as plain int, and
 * nullable image, title and link texts. SlideShowDao copies each field to and from its column.
 */
package com.evrotia.app.db;

/**
 * Entity stored by SlideShowDao: one slide of a channel's headline slide show.
 */
public class SlideShow {
    private Long id;
    /**
     * A primitive can't be null, so an unset id reads as 0; the matching column is declared NOT
     * NULL.
     */
    private int articleId;
    private int channelId;
    private String imageUrl;
    private String title;
    private String url;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getArticleId() {
        return articleId;
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
