/*
 * A UI-thread task that re-sends a worker's result to the handler thread as a message with the
 * given code, starting a new download thread first if it was stopped.
 */
package com.jb.ggbook.image.download;

import android.os.Message;

/**
 * 转发消息到下载线程
 * 
 * 
 */
class PostMessageTask implements Runnable {

	final ImageDownloadManager	manager;
	final int						code;
	final ImageRequest			request;

	PostMessageTask(ImageDownloadManager manager, int code, ImageRequest request) {
		this.manager = manager;
		this.code = code;
		this.request = request;
	}

	@Override
	public void run() {

		manager.ensureThread();
		Message msg = manager.handler.obtainMessage();
		msg.what = code;
		msg.obj = request;
		msg.arg1 = code;

		manager.handler.sendMessage(msg);
	}

}
