/*
 * Holds one news article as a plain data object that DaoSession registers under NewsDao: a
 * nullable Long key, many nullable strings, a nullable special id, a time and a comment flag, plus
 * three int identifiers. The boxed fields start as null, but channelId, articleId and listId are
 * primitives and start at 0, so 0 cannot be told apart from unset. Every field has a getter and a
 * setter, and the full constructor sets them all at once.
 */
package com.evrotia.app.db;

import java.util.Date;

/**
 * Entity stored by NewsDao.
 */
public class News {

    private Long id;
    private String title;
    private String imageUrl;
    private String url;
    private String subTitle;
    private String introduction;
    private String firstPageContent;
    private String httpRelativePath;
    private String commentUrl;
    private String restContent;
    private String videoUrl;
    private String source;
    private String shareUrl;
    /**
     * Boxed, so it can be null, unlike the three int identifiers below.
     */
    private Integer specialId;
    /**
     * The Date is kept by reference in both the constructor and setTime, so later changes to the
     * caller's Date object show up here.
     */
    private Date time;
    private Boolean allowComment;
    /**
     * Primitive; a News built with the no-arg constructor holds 0 here until a setter runs.
     */
    private int channelId;
    private int articleId;
    /**
     * Set by position among the strings in the full constructor, not next to channelId and
     * articleId.
     */
    private int listId;

    public News() {
    }

    /**
     * Parameter order differs from field order: channelId and articleId come first and listId sits
     * between url and subTitle, so positional calls must follow this signature rather than the
     * field list. Passing null for an int parameter does not compile, while nulls for the boxed
     * parameters are stored as given.
     */
    public News(int channelId, int articleId, Long id, String title, String imageUrl, String url, int listId, String subTitle, String introduction, String firstPageContent, String httpRelativePath, String commentUrl, String restContent, String videoUrl, String source, String shareUrl, Integer specialId, Date time, Boolean allowComment) {
        this.channelId = channelId;
        this.articleId = articleId;

        this.id = id;
        this.title = title;
        this.imageUrl = imageUrl;
        this.url = url;
        this.listId = listId;
        this.subTitle = subTitle;
        this.introduction = introduction;
        this.firstPageContent = firstPageContent;
        this.httpRelativePath = httpRelativePath;
        this.commentUrl = commentUrl;
        this.restContent = restContent;
        this.videoUrl = videoUrl;
        this.source = source;
        this.shareUrl = shareUrl;
        this.specialId = specialId;
        this.time = time;
        this.allowComment = allowComment;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public int getArticleId() {
        return articleId;
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getListId() {
        return listId;
    }

    public void setListId(int listId) {
        this.listId = listId;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getFirstPageContent() {
        return firstPageContent;
    }

    public void setFirstPageContent(String firstPageContent) {
        this.firstPageContent = firstPageContent;
    }

    public String getHttpRelativePath() {
        return httpRelativePath;
    }

    public void setHttpRelativePath(String httpRelativePath) {
        this.httpRelativePath = httpRelativePath;
    }

    public String getCommentUrl() {
        return commentUrl;
    }

    public void setCommentUrl(String commentUrl) {
        this.commentUrl = commentUrl;
    }

    public String getRestContent() {
        return restContent;
    }

    public void setRestContent(String restContent) {
        this.restContent = restContent;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public Integer getSpecialId() {
        return specialId;
    }

    public void setSpecialId(Integer specialId) {
        this.specialId = specialId;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public Boolean getAllowComment() {
        return allowComment;
    }

    public void setAllowComment(Boolean allowComment) {
        this.allowComment = allowComment;
    }

}
