/*
 * Runnable posted by layoutTextArea that builds the reading page on the UI thread the first time
 * and reloads the reader's view on later runs. On the first build it creates the page view, hands
 * its child 0 to the reader, adds the view to pages and shows it, then applies the selection and
 * display modes. If the host's page view is still animating, it releases the controller instead.
 */
package com.jb.ggbook.ui.task;

import android.view.ViewGroup;

import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.temp.BookPageManager;

class ShowPageTask implements Runnable {

    final ReaderPageController owner;

    ShowPageTask(ReaderPageController controller) {
        this.owner = controller;
    }

    @Override
    public void run() {
        if ((null == this.owner.pageView) && (null != this.owner.pages)) {
            if (this.owner.host2.getPageView().isAnimating()) {
                this.owner.release();
                return;
            }
            this.owner.pageView = BookPageManager.createPageView(this.owner.host2.getActivity(), this.owner, this.owner);
            this.owner.reader.attachView(((ViewGroup) this.owner.pageView).getChildAt(0));
            this.owner.pages.add(this.owner.pageView);
            this.owner.showPages();
            this.owner.setSelectionMode(ReaderSettings.selectionMode == 1);
            UrlHelper.applyMode(this.owner.host2.getActivity(), ReaderSettings.displayMode);
        } else {
            this.owner.reader.getView().reloadView();
        }
    }
}
