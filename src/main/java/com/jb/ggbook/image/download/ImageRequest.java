/*
 * Holds one image job and the listeners waiting on it, or, when built with the no-arg constructor,
 * the lists of a batch. Ids map to files in the cover cache directory, and an id whose canonical
 * path falls outside that directory gets no path. Cached files are decoded (thumbnails at quarter
 * size), and listeners are notified on the UI thread through ListenerNotifier. startDownload
 * spawns a DownloadTask, and postSuccess or postFailure report back through manager.postResult.
 * Changes to the listener list are synchronized on the request.
 */
package com.jb.ggbook.image.download;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jb.ggbook.mini.GGBookMini;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片处理请求
 *
 */
public class ImageRequest {

	/** 书籍id */
	private String bookId;
	/** 图片id */
	private String imgId;
	/** 是否原尺寸 */
	private boolean fullSize = false;
	/** 下载线程 */
	private DownloadTask downloadTask;
	/** 完成 */
	private boolean done;
	/** 已取消 */
	private boolean cancelled; 
	
	/** 监听器集合 */
	List<DownloadListener2> listeners;
	

	/** 请求标记 */
	private boolean requested;
	
	/**
	 * Batch fields, set only by ImageDownloadManager.requestImages.
	 */
	List imgIds;
	List bookIds;
	List flags;
	DownloadListener2 listener;

	public ImageRequest() {
		
	}
	
	/**
	 * A null listener is not added, so the list may start empty.
	 */
	public ImageRequest(boolean fullSize,String bookId, String imgId, DownloadListener2 listener) {
		setBookId(bookId);
		this.imgId = imgId;
		this.downloadTask = null;
		this.done = false;
		this.requested = false;
		this.cancelled = false;
		this.fullSize = fullSize;
		listeners = new ArrayList<DownloadListener2>(1);
		if (null != listener)
			listeners.add(listener);
	}
	
	/** 从本地缓存加载图片 */
	private static Bitmap loadBitmap(String id, boolean fullSize) {
		// Null when the id has no valid path, the file is missing, or decoding fails.
		Bitmap tBitmap;
		String imgPath = getImagePath(id);
		if (null == imgPath)
			tBitmap = null;
		else {
			File img = new File(imgPath);
			if (!img.exists())
				tBitmap = null;
			else
				tBitmap = decodeBitmap(imgPath, fullSize);
		}
		return tBitmap;
	}

	/** 解码文件 */
	private static Bitmap decodeBitmap(String filePath, boolean fullSize) {
		Bitmap tBitmap;
		if (null == filePath || 0 == filePath.length())
			tBitmap = null;
		else {
			File file = new File(filePath);
			if(!file.exists() || !file.isFile())
				tBitmap = null;
			else{
				// Thumbnails are sampled by 4, so an 800x1200 file decodes to 200x300; RGB_565
				// uses two bytes per pixel and has no alpha.
				int sampleSize = fullSize ? 1 : 4;
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				opt.inPurgeable = true;
				opt.inInputShareable = true;
				opt.inSampleSize = sampleSize;
				tBitmap = BitmapFactory.decodeFile(filePath, opt);
			}
		}
		return tBitmap;
	}

	/** 添加一个监听器，首先判断是否已经存在 */
	private void addListener(DownloadListener2 listener) {
		// The contains check means a listener merged in twice is only notified once.
		synchronized (this) {
			if (!listeners.contains(listener))
				listeners.add(listener);
		}
	}

	/** 获得图片的路径 */
	static String getImagePath(String id) {
		// The path is the cache base with the id appended directly, for example base "/c/covers/"
		// and id "12" give "/c/covers/12"; an id like "../x" that leaves the directory gives null.
		if (null == id || 0 == id.length())
			return null;
		else {
			String base = GGBookMini.getInstance().getCoverCachePath();
			String path = base + id;
			return isInCacheDir(base, path) ? path : null;
		}
	}

	/** 判断路径是否位于缓存目录内 */
	private static boolean isInCacheDir(String base, String path) {
		try {
			// Appending "x" and taking the parent gives the canonical base directory whether or
			// not the base ends with a separator, for example "/c/covers/" becomes "/c/covers".
			File dir = new File(base + "x").getCanonicalFile().getParentFile();
			String target = new File(path).getCanonicalPath();
			String dirPath = dir.getPath();
			// The trailing separator keeps a sibling such as "/c/covers2/a" from matching the
			// prefix "/c/covers".
			if (!dirPath.endsWith(File.separator))
				dirPath = dirPath + File.separator;
			return target.startsWith(dirPath);
		} catch (IOException e) {
			return false;
		}
	}

	/** 设置取消标记 */
	public void cancel() {
		// Set by DownloadTask when the download starts; manager.removeListener keeps requests
		// marked this way.
		this.cancelled = true;
	}
	
	/** 设置 图片ID */
	public void setImgId(String id) {
		this.imgId = id;
	}

	/** 添加监听器 */
	public void addListeners(List list) {
		// addListener takes the same monitor again, which Java's reentrant locks allow.
		synchronized (this) {
			if (null != list && 0 != list.size()){
				for (int i = 0, len = list.size(); i < len; i++)
					addListener((DownloadListener2) list.get(i));
			}
		}
	}

	/** 缓存中加载图片，并且会自动通知监听器 */
	public boolean loadCachedImage(int tag, String bookId, String imgId) {
		// Without listeners this reports not cached even when the file exists, and the handler
		// then queues the request.
		if (null == listeners || 0 == listeners.size())
			return false;
		String imgPath = getImagePath(imgId);
		File imgFile = new File(imgPath);
		if (!imgFile.exists()) {
			return false;
		} else {
			Bitmap bmp = loadBitmap(imgId, fullSize);
			// A file that cannot be decoded is deleted, so the next request downloads it again.
			if (null == bmp) {
				imgFile.delete();
				return false;
			} else {
				Activity activity = GGBookMini.getInstance();
				// Returns true once the notification is scheduled, before any listener has run.
				activity.runOnUiThread(new ListenerNotifier(this, tag, bookId, imgId, bmp));
			}
		}
		return true;
	}

	/** 移除一个监听器 */
	public boolean removeListener(DownloadListener2 listener) {
		synchronized (this) {
			return listeners.remove(listener);
		}
	}

	/** 通知下载成功 */
	public void postSuccess() {
		// Called on the worker thread; the FINISH_MSG reaches the handler thread by way of the UI
		// thread.
		this.downloadTask = null;
		this.done = true;
		ImageDownloadManager.getInstance().postResult(ImageDownloadManager.FINISH_MSG, this);
	}

	/** 设置 book ID */
	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	/** 通知下载失败 */
	public void postFailure() {
		// Same path as postSuccess, but with ERROR_MSG, which removes the request without
		// notifying anyone.
		this.downloadTask = null;
		this.done = true;
		ImageDownloadManager.getInstance().postResult(ImageDownloadManager.ERROR_MSG, this);
	}

	/** 开始下载 */
	public void startDownload() {
		// Each call starts a new minimum-priority thread; the handler's busy flag is what limits
		// this to one at a time.
		this.downloadTask = new DownloadTask(this);
		Thread thread = new Thread(this.downloadTask);
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();		
	}

	/** 是否已取消 */
	public boolean isCancelled() {
		return this.cancelled;
	}

	/** 图片Id */
	public String getImgId() {
		return this.imgId;
	}

	/** 监听器列表 */
	public List getListeners() {
		// Returns the live list, so a caller that changes it changes this request's listeners.
		return this.listeners;
	}
	
	/** book id */
	public String getBookId() {
		return this.bookId;
	}
	
	/** 是否原尺寸 */
	public boolean isFullSize() {
		return this.fullSize;
	}
	
	/** 清除记录 */
	public void clear(){
		// Empties the listener list and any batch lists, so a ListenerNotifier that runs after
		// this finds no one to notify.
		if(listeners != null)
			listeners.clear();
		if(flags != null)
			flags.clear();
		if(bookIds != null)
			bookIds.clear();
		if(imgIds != null)
			imgIds.clear();
	}
}
