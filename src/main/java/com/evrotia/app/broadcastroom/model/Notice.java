/*
 * Holds a notice's title, content and link, each starting as an empty string.
 */
package com.evrotia.app.broadcastroom.model;

public class Notice {
    public String title = "";
    public String content = "";
    public String link = "";
}
