/*
 * A ListViewExt that, after the superclass has processed each load notification, refreshes the
 * message count on its MainTopView. ViewFactory builds one for the category page, passing the same
 * top view it places in the list's box.
 */
package com.jb.ggbook.ui.component;

import android.content.Context;

import com.jb.ggbook.mini.view.MainTopView;
import com.jb.ggbook.ui.task.BasePage;

class MainListView extends ListViewExt {
    final ViewFactory outer;
    final MainTopView topView;

    MainListView(ViewFactory factory, Context context, BasePage controller, int id, int layoutMode,
                  MainTopView mainTopView) {
        super(context, controller, id, layoutMode);
        outer = factory;
        topView = mainTopView;
    }

    @Override
    public void onLoadedNotify(Object obj) {
        super.onLoadedNotify(obj);
        topView.LoadMsgCount();
    }
}
