/*
 * Runnable that sets toastState back to 0, so showToast stops treating the last toast as showing.
 */
package com.jb.ggbook.ui.task;

class ResetToastStateTask implements Runnable {

    final ReaderPageController owner;

    ResetToastStateTask(ReaderPageController controller) {
        this.owner = controller;
    }

    @Override
    public void run() {
        this.owner.toastState = 0;
    }
}
