/*
 * Holds a comment with text, author and avatar URL that sorts by its time field.
 */
package com.evrotia.app.broadcastroom.model;

public class SortableComment implements Comparable<SortableComment> {
    public String text = "";
    public String author = "";
    public String avatarUrl = "";
    public long time;

    @Override
    public int compareTo(SortableComment other) {
        return compareTime(other);
    }

    public int compareTime(SortableComment o) {
        // Compares the two values directly instead of subtracting, because a long difference cast
        // to int can overflow; for example, times 5 and 9 give -1.
        return time < o.time ? -1 : time > o.time ? 1 : 0;
    }
}
