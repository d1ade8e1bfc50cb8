/*
 * Pairs a nullable key with a channel id and an article id, all boxed so each may be null;
 * DaoSession registers it with ReadItemDao.
 */
package com.evrotia.app.db;

/**
 * Entity stored by ReadItemDao.
 */
public class ReadItem {

    private Long id;
    /**
     * Integer rather than int, so null means absent and 0 stays a distinct value.
     */
    private Integer channelId;
    private Integer articleId;

    public ReadItem() {
    }

    public ReadItem(Long id, Integer channelId, Integer articleId) {
        this.id = id;
        this.channelId = channelId;
        this.articleId = articleId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getChannelId() {
        return channelId;
    }

    public void setChannelId(Integer channelId) {
        this.channelId = channelId;
    }

    public Integer getArticleId() {
        return articleId;
    }

    public void setArticleId(Integer articleId) {
        this.articleId = articleId;
    }

}
