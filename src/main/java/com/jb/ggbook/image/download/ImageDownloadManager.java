/*
 * Process-wide singleton that accepts image requests and sends them to a lazily started
 * HandlerThread, where DownloadHandler owns the queue. The package-visible fields handler, busy,
 * idMap, thread and requests are shared with DownloadHandler, PostMessageTask and StopThreadTask.
 * A bookId-to-imgId map is kept as "bookId=imgId" lines in a file in the cover cache directory; it
 * is loaded once at construction and appended to on each first successful download. Results travel
 * from worker threads to the UI thread and then back to the handler thread. The thread is stopped
 * when the queue empties and recreated by ensureThread on the next request.
 */
package com.jb.ggbook.image.download;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.jb.ggbook.mini.GGBookMini;
import com.jb.util.FileLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片下载
 *
 */
public class ImageDownloadManager {
	/** 下载成功 */
	public static final int FINISH_MSG = 0x0111;
	/** 请求下载 */
	public static final int REQUEST_MSG = 0x0222;
	/** 下载失败 */
	public static final int ERROR_MSG = 0x0333;
	/** 请求多张图操作 */
	public static final int REQUEST_MANY_IMAGES_MSG = 0x0444;
	
	/**
	 * Null until ensureThread runs and again after StopThreadTask.
	 */
	Handler handler;

	/** 下载线程繁忙 */
	boolean busy = false;

	/** book id 和 img id 对应列表 */
	Map<String, String> idMap = null;

	/** 下载线程 */
	HandlerThread thread = null;

	/** 等候请求队列 */
	List<ImageRequest> requests = new ArrayList<ImageRequest>();

	/** 私有化构造函数 */
	private ImageDownloadManager() {
		// 加载ID表，建立对应关系，防止重复下载
		loadIdMap();
	}

	/** 根据Book id 查找Img id */
	String findImgId(String bookId) {
		// Returns null when the bookId has no recorded imgId.
		String imgId = null;
		if (idMap.size() > 0)
			imgId = idMap.get(bookId);
		return imgId;
	}

	/** 静态单例变量，全局唯一 */
	private static ImageDownloadManager instance = null;

	/** 重置管理器，删除ID表 */
	public static void reset() {
		// Nothing is cleared unless the id file exists; when it does, the instance is dropped, so
		// the next getInstance builds a new manager with an empty map.
		String path = getIdMapPath();
		File idmap = new File(path);
		if (idmap.exists()) {
			idmap.delete();
			if (instance != null) {
				if (instance.requests != null) {
					instance.requests.clear();
					instance.requests = null;
				}
				if (instance.idMap != null) {
					instance.idMap.clear();
					instance.idMap = null;
				}
				if (instance.thread != null) {
					instance.thread.quit();
					instance.thread = null;
				}
				instance = null;
			}
		}
	}

	/** 追加 Book id 和 img id 到ID表 */
	void appendIdMap(String bookId, String imgId) {
		// Appends one "bookId=imgId" line, creating the file if it is missing; IO errors are only
		// printed, and the caller still updates the in-memory map.
		if (null != imgId) {
			String path = getIdMapPath();
			File idmap = new File(path);
			BufferedWriter writer = null;
			try {
				if (!idmap.exists()) {
					idmap.createNewFile();
				}
				// true opens the writer in append mode, so earlier pairs are kept.
				FileWriter iwriter = new FileWriter(idmap, true);
				writer = new BufferedWriter(iwriter, 8192);
				writer.write(bookId + "=" + imgId);
				writer.newLine();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/** 放入下载队列 */
	final void enqueue(boolean fullsize, String bookId, String imgId, DownloadListener2 listener) {
		// ensureThread runs first so that handler is non-null before the message is obtained.
		ensureThread();
		Message msg = handler.obtainMessage();
		msg.what = REQUEST_MSG;
		msg.obj = new ImageRequest(fullsize, bookId, imgId, listener);
		handler.sendMessage(msg);
	}

	/** 获得唯一的下载管理器 */
	public static ImageDownloadManager getInstance() {
		if (null == instance)
			instance = new ImageDownloadManager();
		return instance;
	}

	/**
	 * 解析 str , e.g: 88=234234234234 将 key=88, value 234234234234 保存在 idMap 中
	 */
	private void parseLine(String str) {
		// Splits at the first '=', so "88=2=3" gives key "88" and value "2=3"; lines without '='
		// are skipped.
		int index = str.indexOf('=');
		if (-1 != index) {
			String key = str.substring(0, index);
			String value = str.substring(index + 1);
			idMap.put(key, value);
		}
	}

	/** 开启一个线程，并等待Request */
	final void ensureThread() {
		// Thread and handler are created together, and the handler is bound to the new thread's
		// looper.
		if (thread == null) {
			FileLogger.error("Image download", "startMsgThread");
			thread = new HandlerThread("ImageDownload");
			thread.start();
			handler = new DownloadHandler(this, thread.getLooper());
		}
	}

	/** 关闭线程 */
	final void stopThread() {
		// Stopping is posted to the UI thread, the same thread that runs PostMessageTask, so it is
		// queued in order with result forwarding.
		if (thread != null) {
			Activity activity = GGBookMini.getInstance();
			activity.runOnUiThread(new StopThreadTask(this));
		}
	}

	/** 获得 Id map path */
	private static String getIdMapPath() {
		return GGBookMini.getInstance().getCoverCachePath() + "ID_MAP.txt";
	}

	/** 加载Id map 表 */
	private void loadIdMap() {
		String path;
		File idmap;
		FileReader fr;
		BufferedReader br;
		// The map is created even when the file is missing, so findImgId has a map to read after
		// construction.
		idMap = new HashMap<String, String>();
		path = getIdMapPath();
		idmap = new File(path);
		if (idmap.exists()) {
			br = null;
			try {
				fr = new FileReader(idmap);
				br = new BufferedReader(fr);
				String line;
				while (null != (line = br.readLine()))
					parseLine(line);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/** 线程安全，使用同步锁进行控制*/
	void postResult(int message, ImageRequest request) {
		// Results go through the UI thread; PostMessageTask then sends them to the handler thread
		// and restarts the download thread if it was stopped.
		synchronized (this) {
			Activity activity = GGBookMini.getInstance();
			activity.runOnUiThread(new PostMessageTask(this, message, request));
		}
	}

	/** 移除图片监听器 */
	public void removeListener(DownloadListener2 listener) {
		// Removes the listener from each queued request, then drops any request that is not
		// cancelled and has no listeners left; i-- keeps the element that shifts into the freed
		// slot from being skipped, for example [A(empty), B] removes A at i=0 and then checks B at
		// i=0.
		for (int i = 0; i < requests.size(); i++) {
			ImageRequest request = requests.get(i);
			if (null != request) {
				request.removeListener(listener);
				if (!request.isCancelled()) {
					List list = request.getListeners();
					if(list.size() <= 0){
						requests.remove(request);
						request.clear();
						i--;
					}
				}
			}
		}
	}

	/** 请求下载原尺寸图片 */
	public void requestDownload(String bookId, String imgId, DownloadListener2 listener) {
		enqueue(true, bookId, imgId, listener);
	}


	/** 批量下载图片  */
	public void requestImages(List flags, List bookIds, List imgIds, DownloadListener2 listener, boolean loadLatest, int start, int end){
		// Rejects null arguments and lists that are empty or of unequal length before anything is
		// queued.
		if(flags == null || bookIds == null || imgIds == null || listener == null || 
				flags.size() != bookIds.size() || flags.size() != bookIds.size()
				|| flags.size() != imgIds.size() || flags.size() == 0 ){
			FileLogger.error("Image download", "request many Images params error!!");
			return;
		}
		FileLogger.error("Image download", "start = "+start+" end = "+end);
		ensureThread();
		Message msg = handler.obtainMessage();
		msg.what = REQUEST_MANY_IMAGES_MSG;
		// A carrier request built with the no-arg constructor: only its batch fields are set, and
		// its listeners list stays null.
		ImageRequest request = new ImageRequest();
		request.flags = flags;
		request.imgIds = imgIds;
		request.bookIds = bookIds;
		request.listener = listener;
		msg.obj = request;
		handler.sendMessage(msg);
	}
	/** 请求缓存的图片（小图），本地无，系统会自动下载 */
	public void requestCached(String bookId, String imgId, DownloadListener2 listener) {
		enqueue(false, bookId, imgId, listener);
	}
}
