/*
 * Runs on the UI thread once the queue empties, quitting the download looper and clearing the
 * thread and handler so that ensureThread rebuilds them.
 */
package com.jb.ggbook.cache.download;

class QuitThreadTask implements Runnable {
    final DownloadManager owner;

    QuitThreadTask(DownloadManager manager) {
        super();
        this.owner = manager;
    }

    @Override
    public void run() {
        if (owner.thread != null) {
            owner.thread.getLooper().quit();
            owner.thread = null;
            owner.handler = null;
        }
    }
}
