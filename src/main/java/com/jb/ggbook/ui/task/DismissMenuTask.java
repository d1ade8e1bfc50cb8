/*
 * Runnable that closes the host's menu; dismissPopup posts it so it runs on the UI thread.
 */
package com.jb.ggbook.ui.task;

class DismissMenuTask implements Runnable {

    final ReaderPageController owner;

    DismissMenuTask(ReaderPageController controller) {
        this.owner = controller;
    }

    @Override
    public void run() {
        this.owner.host2.closeMenu();
    }
}
