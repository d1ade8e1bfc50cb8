/*
 * Holds the result of a billing attempt: a result code, a ticket string, named DialogStyle
 * parameters and a list of item strings. The map and the list are created lazily, so their getters
 * return null until something is added.
 */
package app.billing2;

import app.payment.ui.DialogStyle;

import java.util.ArrayList;
import java.util.HashMap;

public class BillingResult {

    private int resultCode;
    private String ticket;
    private HashMap<String, DialogStyle> params;
    private ArrayList<String> items;

    public String getTicket() {
        return ticket;
    }
    public void setResultCode(int code){
        this.resultCode=code;
    }
    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    /**
     * Null keys, null values and keys that are empty after trimming are silently dropped. A
     * repeated key replaces the earlier value.
     */
    public void putParam(String key, DialogStyle value) {
        if (null != key && null != value && 0 != key.trim().length()) {
            if (null == params) {
                params = new HashMap<String, DialogStyle>();
            }
            params.put(key, value);
        }
    }

    public HashMap<String, DialogStyle> getParams() {
        return params;
    }

    /**
     * Null and empty items are skipped. Whitespace-only strings are kept, since unlike putParam
     * there is no trim.
     */
    public void addItem(String item) {
        if (null != item && 0 != item.length()) {
            if (null == items) {
                items = new ArrayList<String>();

            }
            items.add(item);

        }

    }

    public ArrayList<String> getItems() {
        return items;
    }


}
