package com.evrotia.app.entity;

import java.util.ArrayList;

/**
 * 评论线程
 */
public final class CommentThread {

    /**
     * The root comment is fixed at construction. Only replies can grow.
     */
    private final Comment comment;

    private ArrayList<Comment> replies;

    /**
     * CommentThread 构造函数。
     * 
     * @param value Comment
     */
    public CommentThread(Comment value) {
        comment = value;
    }

    /**
     * 获得评论
     * 
     * @return Comment
     */
    public Comment getComment() {
        return comment;
    }

    /**
     * 获得回复
     * 
     * @return ArrayList<Comment>
     */
    public ArrayList<Comment> getReplies() {
        // This is null until the first addReply, so callers must check before iterating.
        return replies;
    }

    /**
     * 添加一个回复
     * 
     * @param reply Comment
     */
    public void addReply(Comment reply) {
        if (replies == null) {
            // The list is created lazily on the first reply, with an initial capacity of 5.
            replies = new ArrayList<Comment>(5);

        }
        replies.add(reply);
    }
}
