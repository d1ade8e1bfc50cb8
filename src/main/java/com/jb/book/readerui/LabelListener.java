/*
 * Callbacks for deleting the label at a position and resetting view values.
 */
package com.jb.book.readerui;

public interface LabelListener {
    void onDelLabel(int posit);

    void resetViewValue();
}
