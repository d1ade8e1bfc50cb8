/*
 * Describes a host by name, id string and avatar, with a placeholder name and the id "0".
 */
package com.evrotia.app.broadcastroom.model;

public class Host {
    public String name = "主持人";
    public String id = "0";
    public String avatar = "";
}
