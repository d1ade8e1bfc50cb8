package com.jb.ggbook.image.download;

import android.graphics.Bitmap;

/**
 * 图片下载监听
 * 图片下载结束后，会通知监听，监听会执行回调方法 onDownloadEvent
 *
 */
public interface DownloadListener2 {

	/**
	 * 图片下载结束后会被回调
	 */
	public void onDownloadEvent(int code, String bookId, String imgId, Bitmap bitmap);
}
