package com.evrotia.app.entity;

/**
 * 评论信息实体
 */
public class Comment {

    /** 楼 */
    private String floor;

    /** 评论id */
    private String commentId;

    /** 用户名 */
    private String userName;

    /** 提交时间 */
    private String submitTime;

    /** 评论内容 */
    private String content;

    /** 赞同数/支持数 */
    private int approveCount;

    /** 反对数 */
    private int opposeCount;

    /** 状态 */
    private String status;

    /**
     * 设置楼
     * 
     * @param floorValue String
     */
    public void setFloor(String floorValue) {
        // The floor number is kept as text exactly as given, with no parsing.
        this.floor = floorValue;
    }

    /**
     * 获得评论id
     * 
     * @return String
     */
    public String getCommentId() {
        return commentId;
    }

    /**
     * 设置评论id
     * 
     * @param commentId String
     */
    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    /**
     * 获得评论人
     * 
     * @return String
     */
    public String getUserName() {
        return userName;
    }

    /**
     * 设置评论人
     * 
     * @param userName String
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * 设置提交时间
     * 
     * @param submitTime String
     */
    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }

    /**
     * 获得评论内容
     * 
     * @return String
     */
    public String getContent() {
        return content;
    }

    /**
     * 设置评论内容
     * 
     * @param content String
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Counts default to 0 and the setters store any int without a range check.
     */
    public int getApproveCount() {
        return approveCount;
    }

    /**
     * 设置赞同数
     * 
     * @param approver int
     */
    public void setApproveCount(int approver) {
        this.approveCount = approver;
    }

    public int getOpposeCount() {
        return opposeCount;
    }

    /**
     * 设置反对数
     * 
     * @param oppoServer int
     */
    public void setOpposeCount(int oppoServer) {
        this.opposeCount = oppoServer;
    }

    /**
     * 状态是否为4
     * 
     * @return boolean
     */
    public boolean isStatusFour() {
        // This is a string comparison, so only exactly "4" matches. null, "04" or " 4" give false.
        return "4".equals(status);
    }

    /**
     * 设置状态
     * 
     * @param status String
     */
    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // This yields the comment text itself, and null until setContent is called.
        return content;
    }
}
