/*
 * Callback interface that receives the view that was clicked.
 */
package com.jb.ggbook.ui.component;

import android.view.View;

public interface ClickHandler {
    public void handleClickListener(View clickedView);
}
