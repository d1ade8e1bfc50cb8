package com.evrotia.app.entity;

/**
 * 意见反馈实体
 */
public class Feedback {

    /** 评论序号 */
    private int id;

    /** 提交时间 */
    private long submitTime;

    /** 用户名 */
    private String nickname;

    /** 评论内容 */
    private String content;

    /** 评级 */
    private int rating;

    /**
     * Setters store values unchecked. rating has no setter in this class, so it stays 0 here.
     */
    public int getId() {
        return id;
    }

    /**
     * 设置id
     * 
     * @param id int
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * 获得提交时间
     * 
     * @return long
     */
    public long getSubmitTime() {
        // This is returned exactly as stored by setSubmitTime, with no conversion.
        return submitTime;
    }

    /**
     * 设置提交时间
     * 
     * @param submitTime long
     */
    public void setSubmitTime(long submitTime) {
        this.submitTime = submitTime;
    }

    /**
     * 获得用户名
     * 
     * @return String
     */
    public String getNickname() {
        return nickname;
    }

    /**
     * 设置用户名
     * 
     * @param name String
     */
    public void setNickname(String name) {
        this.nickname = name;
    }

    /**
     * 设置内容
     * 
     * @param content String
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * 获得内容。
     * 
     * @return String
     */
    public String getContent() {
        return content;
    }

    public int getRating() {
        return rating;
    }

}
