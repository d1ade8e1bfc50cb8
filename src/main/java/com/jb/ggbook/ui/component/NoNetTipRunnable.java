/*
 * Shows a short toast with the no-network tip using the shelf view's context, as a Runnable that
 * can be posted to a handler.
 */
package com.jb.ggbook.ui.component;

import android.widget.Toast;

import com.jb.ggbook.mini.tool.R;

class NoNetTipRunnable implements Runnable {
    final BookshelfView view;

    NoNetTipRunnable(BookshelfView view) {
        this.view = view;
    }

    @Override
    public void run() {
        Toast.makeText(view.context, R.string.no_net_tip, Toast.LENGTH_SHORT)
                .show();
    }
}
