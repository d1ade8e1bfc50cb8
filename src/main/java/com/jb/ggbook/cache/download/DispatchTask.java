/*
 * Runs on the UI thread and forwards a finished task, as message what, to the download handler
 * thread, recreating that thread first if it was quit.
 */
package com.jb.ggbook.cache.download;

import android.os.Message;

class DispatchTask implements Runnable {
    final int what;
    final DownloadTask task;
    final DownloadManager manager;

    DispatchTask(DownloadManager manager, int what, DownloadTask task) {
        super();
        this.manager = manager;
        this.what = what;
        this.task = task;
    }

    @Override
    public void run() {
        manager.ensureThread();
        Message message = manager.handler.obtainMessage();
        message.what = this.what;
        message.obj = this.task;
        message.arg1 = this.what;
        manager.handler.sendMessage(message);
    }
}
