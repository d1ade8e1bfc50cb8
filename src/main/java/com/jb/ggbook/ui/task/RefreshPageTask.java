/*
 * Runnable that marks the host's menu as not shown; resetViewOnUi posts it to the UI thread.
 */
package com.jb.ggbook.ui.task;

class RefreshPageTask implements Runnable {

    final ReaderPageController owner;

    RefreshPageTask(ReaderPageController controller) {
        this.owner = controller;
    }

    @Override
    public void run() {
        this.owner.host2.setMenuShown(false);
    }
}
