/*
 * Schedules directory-page downloads for books, where a page holds 30 items and callers address
 * items by 1-based index. The request methods turn item indexes into page numbers and post
 * messages to a HandlerThread, whose MessageHandler owns the queue and the busy flag, so only one
 * task downloads at a time. The thread is created lazily by ensureThread and quit through
 * onQueueEmpty once the queue drains, so each post calls ensureThread first.
 */
package com.jb.ggbook.cache.download;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.jb.bookdb.BookRecord;
import com.jb.bookdb.BookStore;
import com.jb.ggbook.download.StorageUtil;
import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.ui.component.bookshelf.BookListManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadManager {
    public static DownloadManager instance = null;
    
    /**
     * The next getInstance builds a new manager with an empty queue and no thread.
     */
    public static void reset() {
    	instance = null;
    }
    
    Handler handler;
    HandlerThread thread;
    /**
     * True while a task's worker runs; only MessageHandler sets and clears it.
     */
    boolean busy;
    List queue;
    private void enqueue(int requestType, String bookId, int page, PageCallback callback) {
        // Page numbers below 1 are dropped silently, which trims requests that reach before the
        // first page.
        if(page <= 0) {
            return;
        }

        this.ensureThread();
        Message message = this.handler.obtainMessage();
        message.what = 546;
        message.obj = new DownloadTask(bookId, String.valueOf(page), callback, true);
        // arg1 carries the request type: 33 skips the cache read in MessageHandler, and any other
        // value notifies listeners from disk first.
        message.arg1 = requestType;
        this.handler.sendMessage(message);
    }

    // pages hold 30 items; maps a 1-based item index to its 1-based page
    private int toPageIndex(int itemIndex) {
        if(itemIndex <= 0) {
            return 0;
        }

        // Example: item 30 gives 30/30+1 = 2, and since 30 % 30 == 0 it returns 1; item 31 returns
        // 2.
        int page = itemIndex / 30 + 1;
        if(itemIndex % 30 == 0) {
            return page - 1;
        }

        return page;
    }

	public static DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	private DownloadManager() {
		super();
		this.thread = null;
		this.busy = false;
		this.queue = new ArrayList();
	}

	public final void ensureThread() {
		if (this.thread == null) {
			this.thread = new HandlerThread("DirDownload");
			this.thread.start();
			this.handler = new MessageHandler(this, this.thread.getLooper());
		}
	}

	final void onQueueEmpty() {
		if (this.thread != null) {
			GGBookMini.getInstance().runOnUiThread(
					new QuitThreadTask(this));
		}
	}

    public int getStartIndex(int itemIndex) {
        return DownloadTask.firstItemIndex(this.toPageIndex(itemIndex));
    }

	void dispatchOnUi(int what, DownloadTask task) {
		GGBookMini.getInstance().runOnUiThread(
				new DispatchTask(this, what, task));
	}

	public void requestRange(int requestType, String bookId, int fromIndex, int toIndex,
			PageCallback callback) {
		if (null == bookId) {
			return;
		}

		if (0 == bookId.length()) {
			return;
		}

		if (fromIndex <= 0) {
			return;
		}

		// A reversed range is rejected only when toIndex is positive; a toIndex of 0 or below
		// requests just the first page.
		if (fromIndex > toIndex) {
			if (toIndex > 0) {
				return;
			}
		}

		int firstPage = this.toPageIndex(fromIndex);
		this.enqueue(requestType, bookId, firstPage, callback);
		// Only the pages holding fromIndex and toIndex are queued, not those between them: items
		// 25 to 65 request pages 1 and 3.
		if (toIndex != -1) {
			int lastPage = this.toPageIndex(toIndex);
			if (lastPage > firstPage) {
				this.enqueue(requestType, bookId, lastPage, callback);
			}
		}
	}

	public void requestPage(String bookId, int itemIndex) {
		if (bookId == null) {
			return;
		}

		if (bookId.length() == 0) {
			return;
		}

		if (itemIndex <= 0) {
			return;
		}

		int page = this.toPageIndex(itemIndex);
		// Message 1365 appends the task behind the queued work, unlike enqueue, whose tasks go to
		// the front.
		if (!DownloadTask.existsOnDisk(bookId, page + "")) {
			DownloadTask task = new DownloadTask(bookId, String.valueOf(page),
					null, false);
			this.ensureThread();
			Message message = this.handler.obtainMessage();
			message.what = 1365;
			message.obj = task;
			this.handler.sendMessage(message);
		}
	}

	public void requestAround(String bookId, int itemIndex, int pageCount,
			PageCallback callback) {
		if (null == bookId) {
			return;
		}
		if (0 == bookId.length()) {
			return;
		}
		if (pageCount % 2 != 1) {
			return;
		}
		if (callback == null) {
			return;
		}

		int center = this.toPageIndex(itemIndex);
		int half = pageCount / 2;
		int i;
		// Example: pageCount 5 around page 4 queues 6, 2, 5, 3 and then 4. Each goes to the queue
		// front, so the center page waits ahead of the others.
		for (i = 0; i < half; ++i) {
			this.enqueue(33, bookId, center + half - i,
					callback);
			this.enqueue(33, bookId, center - half + i,
					callback);
		}

		this.enqueue(33, bookId, center, callback);
	}

	public void prefetchRecent() {
		if (!StorageUtil.isExternalStorageMounted()) {
			return;
		}

		List books = BookStore.getInstance().getAllBooks();
		List tasks = new ArrayList();
		Iterator iterator = books.iterator();
		while (iterator.hasNext()) {
			BookRecord book = ((BookRecord) iterator.next());
			if (BookListManager.isNetBook(book)) {
				if (BookListManager.hasTime(book)) {
					int itemIndex = book.timeStr;
					BookListManager.stripUrlPrefix(book);
					String bookId = null;
					try {
						bookId = String.valueOf(book.filePath);
					} catch (Exception e) {
						e.printStackTrace();
						continue;
					}

					int page = this.toPageIndex(itemIndex);
					tasks.add(new DownloadTask(bookId, String.valueOf(page), null,
							false));
					// Queues the reading page and its neighbours, skipping a previous page below
					// 1; cached pages are filtered out later on the handler thread.
					if (page - 1 > 0) {
						tasks.add(new DownloadTask(bookId, String.valueOf(page - 1),
								null, false));
					}

					tasks.add(new DownloadTask(bookId, String.valueOf(page + 1),
							null, false));
				}
			}
		}

		if (tasks.size() == 0) {
			return;
		}

		this.ensureThread();
		Message message = this.handler.obtainMessage();
		message.what = 1092;
		message.obj = tasks;
		this.handler.sendMessage(message);
	}
}
