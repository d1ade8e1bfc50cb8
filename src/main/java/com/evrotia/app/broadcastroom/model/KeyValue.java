/*
 * Holds one string key and one string value, both starting empty.
 */
package com.evrotia.app.broadcastroom.model;

public class KeyValue {
    public String key = "";
    public String value = "";
}
