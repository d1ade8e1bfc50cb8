/*
 * Plain holder for a news entry and its comment, reachable both through public fields and through
 * setters and getters. Number fields start at 0 and text fields at "", except summary, which stays
 * null until set.
 */
package com.evrotia.app.entity;

/**
 * 评论新闻实体
 */
public class NewsItem {

    public int id = 0;

    public String title = "";

    public int newsId = 0;

    public int channelId = 0;

    /**
     * sortOrder and rank have no accessors here and are reached only as public fields.
     */
    public int sortOrder = 0;

    public String commentContent = "";

    public String summary;

    public int forumId = 0;

    public int rank = 0;

    public String time = "";

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * 设置id值
     * 
     * @param id int
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setNewsId(int newsId) {
        this.newsId = newsId;
    }

    public int getNewsId() {
        return newsId;
    }

    /**
     * The value is stored as given, so passing null replaces the "" default and getCommentContent
     * then returns null.
     */
    public void setCommentContent(String commentontent) {
        this.commentContent = commentontent;
    }

    /**
     * 设置频道id
     * 
     * @param chid int
     */
    public void setChannelId(int chid) {
        this.channelId = chid;
    }

    public int getChannelId() {
        return channelId;
    }

    /**
     * 获得评论内容。
     * 
     * @return String
     */
    public String getCommentContent() {
        return commentContent;
    }

    /**
     * 设置论坛id
     * 
     * @param fid int
     */
    public void setForumId(int fid) {
        forumId = fid;
    }

    /**
     * 设置时间
     * 
     * @param time String
     */
    public void setTime(String time) {
        this.time = time;
    }

}
