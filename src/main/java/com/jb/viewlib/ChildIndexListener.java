/*
 * Callback for a single chosen child index or an index range.
 */
package com.jb.viewlib;

public interface ChildIndexListener {
    public void onChildSelected(int which);
    public void onChildRangeSelected(int start, int end);
}
