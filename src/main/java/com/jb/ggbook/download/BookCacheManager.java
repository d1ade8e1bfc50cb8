/*
 * Keeps a queue of per-book chapter download tasks and starts a new one only when none is marked
 * working. readCachedChapter first queues a background download for the book, then returns that
 * chapter's cached file decrypted into memory. startNextTask picks the first queued task when no
 * task is working. Tasks call onTaskRemoved or onTaskUpdated when they finish, fail or stop, and
 * that moves the queue on. The tasks list and currentTask are guarded by this object's monitor;
 * deleteBook cancels a book's task before its cache directory is emptied on a separate thread.
 */
package com.jb.ggbook.download;

import android.os.Looper;
import android.widget.Toast;

import com.jb.bookdb.BookRecord;
import com.jb.bookdb.BookStore;
import com.jb.ggbook.cache.PageFileStore;
import com.jb.ggbook.model.Block;
import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.util.PacketWriter;
import com.jb.util.XorCipher;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BookCacheManager {

	/**
	 * Created lazily by getInstance; tasks use the same instance to report back.
	 */
	private static BookCacheManager instance;
	private List tasks;
	/**
	 * Task most recently started by startNextTask; cancelTask and onTaskRemoved reset it to null.
	 */
	private ChapterDownloadTask currentTask;

	public BookCacheManager() {
		this.tasks = new ArrayList();
	}

	public static BookCacheManager getInstance() {
		if (null == instance) {
			instance = new BookCacheManager();
		}

		return instance;
	}

	/**
	 * Builds <parent>/GGBook/files/<bookId> and creates it with any missing parents; for parent
	 * /sdcard and book 42 that is /sdcard/GGBook/files/42. deleteBook goes through here too, so it
	 * may create a directory only to delete it.
	 */
	private File cacheDir(String parent, int bookId) {
		String dir = (parent + "/" + "GGBook/" + "files/") + bookId;
		File cacheDir = new File(dir);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}

		return cacheDir;
	}

	private synchronized void enqueueTask(String path, int bookId, int chapterIndex) {
		BookRecord rec = BookStore.getInstance().getBookByPath(
				"ggbooknet/" + bookId);
		boolean added = false;
		// Only books whose record under ggbooknet/<bookId> has bookType 6 are downloaded; unknown
		// books and other types return silently.
		if ((rec == null) || (rec.bookType != 6)) {
			return;
		}

		// At most one task per book: a book already queued is not queued again, even for a
		// different chapter index.
		for (int i = 0; i < tasks.size(); i++) {
			ChapterDownloadTask task = (ChapterDownloadTask) tasks.get(i);
			if (task.getBookId() == bookId) {
				added = true;
				break;
			}
		}
		if (added) {
			return;
		}

		Block block = new Block(bookId, chapterIndex, path);
		ChapterDownloadTask task = createDownloadTask(block);
		if (null != task) {
			tasks.add(task);

			// Started here only when nothing has run yet or the current task was canceled;
			// otherwise the new task waits until a finishing task calls back into the queue.
			if (null == currentTask || (currentTask.getDownloadState() == ChapterDownloadTask.DOWNLOAD_STATE_CANCEL)) {
				startNextTask();
			}
		}
	}

	/**
	 * Like createDownloadTask, treats block.getIndex() as the book id; matching tasks lose their
	 * listeners and leave the queue.
	 */
	private synchronized void removeTask(Block block) {
		for (int i = 0; i < tasks.size(); i++) {
			ChapterDownloadTask task = (ChapterDownloadTask) tasks.get(i);
			if (task.getBookId() == block.getIndex()) {
				task.clearListeners();
				tasks.remove(task);
			}
		}
	}

	public ChapterDownloadTask createDownloadTask(Block block) {
		ChapterDownloadTask task = null;

		if (block != null) {
			String sdCard = StorageUtil.getExternalStoragePath();
			// Without external storage no task is made and null is returned, so enqueueTask queues
			// nothing; the calling thread only gets a Looper prepared if it lacks one.
			if (null == sdCard) {
				Looper looper = Looper.myLooper();
				if (looper == null) {
					Looper.prepare();
				}
			} else {
				File parent = cacheDir(sdCard, block.getIndex());
				// by now, the count property indicates the chapter index.
				task = new ChapterDownloadTask(block.getIndex(), block
						.getCount(), parent);
			}
		}
		return task;
	}

	/**
	 * Queues the book's download before reading, so fetching goes on in the background whether or
	 * not this chapter is cached. Returns null when PageFileStore gives no path, the file is
	 * missing or it cannot be opened.
	 */
	public DataInputStream readCachedChapter(String path, int bookId,
			int chapterIndex) {
		enqueueTask(path, bookId, chapterIndex);

		String cachedChapterPath = PageFileStore.getPagePath(bookId,
				chapterIndex);
		if (null != cachedChapterPath) {
			File cachedChapter = new File(cachedChapterPath);
			FileInputStream inputStream = null;
			PacketWriter writer = new PacketWriter();
			DataInputStream in = null;
			if (cachedChapter.exists()) {
				try {
					inputStream = new FileInputStream(cachedChapter);
					in = new DataInputStream(inputStream);

					int n = 0;
					byte[] buffer = new byte[10240];

					// A read failure is only logged; the bytes gathered so far are still decrypted
					// and returned.
					try {
						while ((n = in.read(buffer)) != -1) {
							writer.writeBytes(buffer, 0, n);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

					// Undoes the XOR that ChapterDownloadTask.saveToFile applies with the same
					// ReaderSettings.cipherKey; the result still begins with the response header
					// that parseResponse copied into the file.
					byte[] byteStream = XorCipher.xorStringSafe(writer
							.toByteArray(), ReaderSettings.cipherKey);
					ByteArrayInputStream streamFromFile = new ByteArrayInputStream(
							byteStream);

					return new DataInputStream(streamFromFile);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					try {
						if (null != in) {
							in.close();
						}

						if (null != writer) {
							writer.close();
						}

						if (null != inputStream) {
							inputStream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return null;
	}

	public void deleteBook(int bookId) {
		// Cancel first so a running download for this book stops before its files are removed.
		cancelTask(bookId);

		try {
			String parent = StorageUtil.getExternalStoragePath();
			if (null == parent) {
				Toast.makeText(GGBookMini.getInstance(),
						R.string.no_sdcard_can_not_del, Toast.LENGTH_SHORT)
						.show();
				return;
			}

			File cacheDir = cacheDir(parent, bookId);
			String path = cacheDir.getAbsolutePath();
			// Deletion runs on its own thread, so files may still exist when this method returns.
			CacheDeleteThread thread = new CacheDeleteThread(this, cacheDir,
					path);
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startNextTask() {
		synchronized (this) {
			// Returns early if any task is working, so a new download starts only after the
			// working one has left that state.
			if (null != tasks && 0 < tasks.size()) {
				int i;
				for (i = 0; i < tasks.size(); i++) {
					ChapterDownloadTask task = (ChapterDownloadTask) tasks
							.get(i);
					if (task.getDownloadState() == ChapterDownloadTask.DOWNLOAD_STATE_WORKING) {
						break;
					}
				}

				// another task is still downloading
				if (i < tasks.size()) {
					return;
				}

				// Starts the first task still in PAUSE state, e.g. with states [DONE, PAUSE,
				// PAUSE] the second entry starts; the task runs as a Runnable on a new Thread.
				for (i = 0; i < tasks.size(); i++) {
					ChapterDownloadTask task = (ChapterDownloadTask) tasks
							.get(i);
					if (ChapterDownloadTask.DOWNLOAD_STATE_PAUSE == task
							.getDownloadState()) {
						if (task.getDownloadState() != ChapterDownloadTask.DOWNLOAD_STATE_CANCEL) {
							currentTask = task;
							Thread t = new Thread(task);
							t.start();
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * Handles only the first task of the book. A working task is marked canceled and its listeners
	 * get onCancel and are then cleared, so the task's own cancel notice when its loop exits
	 * reaches nobody; the queue then moves on. A task not yet working is just removed.
	 */
	public synchronized void cancelTask(int bookId) {
		if (null != tasks) {
			for (int i = 0; i < tasks.size(); i++) {
				ChapterDownloadTask task = (ChapterDownloadTask) tasks.get(i);
				if (task.getBookId() == bookId) {
					int state = task.getDownloadState();
					if (state == ChapterDownloadTask.DOWNLOAD_STATE_WORKING) {
						task.setState(ChapterDownloadTask.DOWNLOAD_STATE_CANCEL);
						List listeners = task.getListeners();
						int count = listeners.size();
						for (int k = 0; k < count; k++) {
							DownloadListener2 listener = (DownloadListener2) listeners
									.get(k);
							if (null != listener) {
								listener.onCancel(new Block(
										task.getBookId(),
										ChapterDownloadTask.DOWNLOAD_STATE_CANCEL,
										task.getChapterIndex()));
							}
						}
						tasks.remove(task);
						task.clearListeners();
						currentTask = null;
						startNextTask();
					} else {
						tasks.remove(task);
					}
					break;
				}
			}
		}
	}

	/**
	 * Called by a task when it completes or fails: drops the book's tasks, then starts the next
	 * queued one.
	 */
	public synchronized void onTaskRemoved(Block block) {
		removeTask(block);
		currentTask = null;
		startNextTask();
	}

	/**
	 * Called by a task whose loop ended in the canceled state; it only tries to start the next
	 * task.
	 */
	public void onTaskUpdated(Block block) {
		startNextTask();
	}
}
