/*
 * Serializes all queue work on the download thread. A REQUEST_MSG is either served from an image
 * already on disk, merged into a queued request with the same id, or appended to manager.requests.
 * processNext starts one download at a time from the head of that list, guarded by manager.busy.
 * FINISH_MSG and ERROR_MSG come back from the worker through the UI thread; they remove the
 * finished request, clear busy and start the next, and the thread is stopped once the queue is
 * empty. A successful result also records a new bookId-to-imgId pair.
 */
package com.jb.ggbook.image.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jb.book.render.BookRenderer;
import com.jb.util.FileLogger;

import java.util.List;

/**
 * 下载队列，Handler
 *
 */
class DownloadHandler extends Handler{
	
	/**
	 * Queue, busy flag and id map all live on the manager and are read and written here on the
	 * handler thread.
	 */
	final ImageDownloadManager manager;

	public DownloadHandler(ImageDownloadManager downloader, Looper looper) {
		super(looper);
		this.manager = downloader;
	}
	
	/**
	 * Scans the queue in order and returns the first entry whose imgId matches, or else whose
	 * bookId matches, so an earlier bookId match beats a later imgId match; for example, with
	 * queue [A(book "9", img null), B(book "5", img "x")], findRequest("9", "x") returns A.
	 * Returns null when nothing matches.
	 */
	private ImageRequest findRequest(String bookid, String imgId)
	{
		for (int i = 0, len = manager.requests.size(); i < len; ++i) {
			ImageRequest job = manager.requests.get(i);
			String bid = job.getBookId();
			String imgid = job.getImgId();
			if (imgid != null && imgid.equals(imgId))
				return job;
			else if (bid != null && bid.equals(bookid))
				return job;
		}
		return null;
	}

	/** 开启队列，按顺序下载 */
	private void processNext()
	{
		// The running job stays at index 0 until FINISH or ERROR removes it, so busy is what keeps
		// a second download from starting, and findRequest can still merge duplicates into the
		// running job.
		int size = manager.requests.size();
		if (size == 0) {
			// 下载线程关闭
			manager.stopThread();
		} else if (!manager.busy && size > 0){
			// 当前不是处于连接下载中，则开始下载
			manager.busy = true;
			ImageRequest job = manager.requests.get(0);
			job.startDownload();
		}
	}
	
	/** 移除 */
	private void removeRequest(ImageRequest job)
	{
		manager.requests.remove(job);
		job.clear();
	}

	@Override
	public void handleMessage(Message msg) {
		// The request is always carried in msg.obj; arg1 is not read here.
		switch (msg.what) {
		case ImageDownloadManager.FINISH_MSG: {
			ImageRequest request = (ImageRequest) msg.obj;
			String bookId = request.getBookId();
			String imgId = request.getImgId();
			FileLogger.error("image download request",
					"request success! bookid = "+bookId+" imgID = "+imgId);
			// 记录 bookId 与 imgId 的对应关系
			if (null != imgId) {
				// Only the first imgId seen for a bookId is written to the id file and the map, so
				// later requests that carry only the bookId resolve through findImgId instead of
				// asking the server.
				String id = manager.idMap.get(bookId);
				if (null == id) {
					manager.appendIdMap(bookId, imgId);
					manager.idMap.put(bookId, imgId);
				}
				request.loadCachedImage(ImageDownloadManager.FINISH_MSG, bookId, imgId);
			}
			// 下载结束，不管结果如何都要清除
			removeRequest(request);
			manager.busy = false;
			processNext();
			break;
		}
		case ImageDownloadManager.REQUEST_MSG: {
			ImageRequest request = (ImageRequest) msg.obj;
			String bookId = request.getBookId();
			String imgId = request.getImgId();
			// A thumbnail is decoded locally from the book named by bookId, so both ids must be
			// present, and a bookId whose format code is 2 is dropped without a download.
			if (!request.isFullSize()) {
				if (null == bookId || 0 == bookId.length() || null == imgId || 0 == imgId.length()) {
					FileLogger.error("image download request", "requestImage localimg param = null return! ");
					break;
				} else {
					int format = BookRenderer.getFormatFromName(bookId);
					if (format == 2) {
						FileLogger.error("image download request", "requestImage_ txt has no img!");
						break;
					}
				}
			}
			// An empty imgId is looked up from the id map by bookId; it may stay null, and then
			// DownloadTask asks the server for it.
			if (null == imgId || 0 == imgId.length()) {
				if (null == bookId || 0 == bookId.length())
					break;
				else
					imgId = manager.findImgId(bookId);
			}
			if (null != imgId) {
				// A null path means the id resolves outside the cache directory, so the request is
				// dropped.
				if (null == ImageRequest.getImagePath(imgId))
					break;
				// 本地已经存在，就直接返回
				if (request.loadCachedImage(ImageDownloadManager.FINISH_MSG, bookId, imgId)) {
					FileLogger.error("image download request", "image exist bookid = "+bookId+ " imgId = "+imgId);
					break;
				}
			}
			// 在下载队列中，找出是否有正在下载相同的Id 或bookId
			if ((null != imgId && 0 != imgId.length()) || (null != bookId && 0 != bookId.length())) {
				// On a duplicate, the new request's listeners join the queued one and the new
				// request object is discarded.
				ImageRequest existReq = findRequest(bookId, imgId);
				if (null != existReq) {
					// 对当前请求保存的监听器放入之前的任务
					FileLogger.error("image download request", "request exist bookid = "+bookId+ " imgId = "+imgId);
					existReq.addListeners(request.getListeners());
					break;
				}
				FileLogger.error("image download request", "add request bookid = "
						+bookId+ " imgId = "+imgId + " size = " + manager.requests.size());
				manager.requests.add(request);
				processNext();
				
			}
			break;
		}
		// Same cleanup as FINISH_MSG, but no listener is told.
		case ImageDownloadManager.ERROR_MSG: {
			ImageRequest job = (ImageRequest) msg.obj;
			removeRequest(job);
			manager.busy = false;
			processNext();
			break;
		}
		case ImageDownloadManager.REQUEST_MANY_IMAGES_MSG:{
			ImageRequest request = (ImageRequest) msg.obj;
			List flags = request.flags;
			List bookIds = request.bookIds;
			List imgIds = request.imgIds;
			DownloadListener2 listener = request.listener;
			// Before the batch is added, manager.removeListener(null) drops queued requests left
			// with no listeners; requests already marked cancelled by a started DownloadTask are
			// kept.
			if(flags.size() == bookIds.size() && flags.size() == bookIds.size()
					&& flags.size() == imgIds.size()){
				//清理未开始且无监听器的请求
				manager.removeListener(null);
				//逐个加入请求
				for(int i = 0, len = flags.size();i < len;i ++){
					// Each item goes through enqueue, so it becomes its own REQUEST_MSG behind
					// this message, and all items share the one listener.
					manager.enqueue(((Boolean)flags.get(i)).booleanValue(), (String)bookIds.get(i), (String)imgIds.get(i), listener);
				}
			}
		}
		}
	}
}
