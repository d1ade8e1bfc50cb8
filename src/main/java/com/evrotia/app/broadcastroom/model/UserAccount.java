/*
 * Holds an account's name, phone, address, level and balance, with preset values for name and
 * phone and a default level of 3.
 */
package com.evrotia.app.broadcastroom.model;

public class UserAccount {
    public String name = "3G网友";
    public String phone = "15000000000";
    public String address = "";
    public int level = 3;
    public long balance = 0;
}
