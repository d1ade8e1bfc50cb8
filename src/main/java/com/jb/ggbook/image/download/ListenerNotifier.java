/*
 * A UI-thread task that delivers one result to the listeners registered on the request when it
 * runs; the size is read once before the loop, and an exception from a listener is printed and
 * ends delivery to the rest.
 */
package com.jb.ggbook.image.download;

import android.graphics.Bitmap;

/**
 * 通知监听器任务，以UI线程执行
 *
 */
class ListenerNotifier implements Runnable {

	final ImageRequest request;
	final int code;
	final String bookId;
	final String imgId;
	final Bitmap bitmap;

	ListenerNotifier(ImageRequest request, int code, String bookId, String imgId, Bitmap bitmap) {
		this.request = request;
		this.code = code;
		this.bookId = bookId;
		this.imgId = imgId;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		if (null == request.listeners || 0 == request.listeners.size())
			return;	
		try{
			int len = request.listeners.size();
			for (int i = 0; i < len; ++i)
				request.listeners.get(i).onDownloadEvent(code, bookId, imgId, bitmap);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

}
