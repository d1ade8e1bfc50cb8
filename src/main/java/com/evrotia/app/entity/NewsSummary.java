package com.evrotia.app.entity;

/**
 * 新闻实体
 */
public class NewsSummary {

    private String description = "";

    private int ordinal = 0;

    private int tid = 0;

    private int channelId = 0;

    private int newsId = 0;

    /**
     * title starts as null, unlike description and extra, so getTitle returns null until setTitle
     * is called.
     */
    private String title = null;

    private int commentCount = 0;

    private int forumId = 0;

    private String extra = "";

    /**
     * 获得评论数
     * 
     * @return int
     */
    public int getCommentCount() {
        return commentCount;
    }

    /**
     * 设置评论数
     * 
     * @param count int
     */
    public void setCommentCount(int count) {
        // The count is stored as given. No lower bound is enforced.
        commentCount = count;
    }

    /**
     * 设置tid
     * 
     * @param id int
     */
    public void setTid(int id) {
        tid = id;
    }

    /**
     * 获得频道id
     * 
     * @return int
     */
    public int getChannelId() {
        return channelId;
    }

    /**
     * 设置频道id
     * 
     * @param id int
     */
    public void setChannelId(int id) {
        channelId = id;
    }

    /**
     * 获得标题
     * 
     * @return String
     */
    public String getTitle() {
        return title;
    }

    /**
     * 设置标题
     * 
     * @param title String
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 获得新闻id
     * 
     * @return int
     */
    public int getNewsId() {
        return newsId;
    }

    /**
     * 设置新闻id
     * 
     * @param id int
     */
    public void setNewsId(int id) {
        this.newsId = id;
    }

    /**
     * 设置论坛id
     * 
     * @param fid int
     */
    public void setForumId(int fid) {
        this.forumId = fid;
    }

}
