/*
 * Holds one comment's text, author and time, plus like and reply counts that start at zero.
 */
package com.evrotia.app.broadcastroom.model;

public class Comment {
    public long time = 0;
    public String content = "";
    public String author = "";
    public int likes = 0;
    public int replies = 0;
}
