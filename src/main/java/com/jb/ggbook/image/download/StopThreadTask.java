/*
 * A UI-thread task that quits the download looper and clears thread and handler, so the next
 * ensureThread starts fresh; it does nothing if already stopped.
 */
package com.jb.ggbook.image.download;

import com.jb.util.FileLogger;

/**
 * 关闭下载线程
 * 
 * 
 */
class StopThreadTask implements Runnable {

	final ImageDownloadManager	manager;

	StopThreadTask(ImageDownloadManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		if (manager.thread != null) {
			FileLogger.error("Image download", "stopMsgThread");
			manager.thread.getLooper().quit();
			manager.thread = null;
			manager.handler = null;
		}
	}
}
