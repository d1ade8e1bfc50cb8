/*
 * Runnable that shows a short network-error toast with the intro page's context, then tells the
 * GGBookMini singleton that its menu is not shown.
 */
package com.jb.ggbook.ui.component;

import android.widget.Toast;

import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.mini.tool.R;

class NetErrorTask implements Runnable {
    final BookIntroductionPageView view;

    NetErrorTask(BookIntroductionPageView page) {
        this.view = page;
    }

    @Override
    public void run() {
        Toast.makeText(view.context, R.string.net_error_tip, Toast.LENGTH_SHORT).show();
        GGBookMini.getInstance().setMenuShown(false);
    }
}
