package com.jb.viewlib;

import android.view.View;

/**
 * Told about each popup child view as it is shown or hidden.
 */
public interface PopupListener {
    void onPopupOpened(View view);
    void onPopupClosed(View view);
}
