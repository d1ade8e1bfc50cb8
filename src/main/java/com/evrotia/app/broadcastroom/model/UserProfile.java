/*
 * Has the same fields and defaults as UserAccount, but without the address field.
 */
package com.evrotia.app.broadcastroom.model;

public class UserProfile {
    public String name = "3G网友";
    public String phone = "15000000000";
    public int level = 3;
    public long balance = 0;
}
