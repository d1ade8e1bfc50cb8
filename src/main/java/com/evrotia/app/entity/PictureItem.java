package com.evrotia.app.entity;

import java.io.Serializable;

/**
 * 单张图片实体
 */
public class PictureItem implements Serializable {

    private final String url;  // 图片地址

    private final String title;  // 图片标题

    private final long id;  // 图片id

    /**
     * channelId is set only in the constructor, like the final fields.
     */
    private int channelId;

    /**
     * 获得图片地址
     * 
     * @return String
     */
    public String getUrl() {
        return url;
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
     * PictureItem 构造函数。
     * 
     * @param url String
     * @param title String
     */
    public PictureItem(String url, String title, long id, int cid) {
        // Values are stored as given. A null url or title is kept.
        this.url = url;
        this.title = title;
        this.id = id;
        this.channelId = cid;
    }
    

    /**
     * 获取图片Id
     * @return
     */
    public long getId() {
        return id;
    }
    
    /**
     * 获取频道Id
     */
    public int getChannelId() {
        return channelId ;
    }
    
    
}
