/*
 * Downloads a book's chapters one after another, starting at a given chapter, and stores each as
 * an XOR-encrypted file named by its chapter number in the book's cache directory. run skips
 * chapters already on disk and POSTs a request for each missing one. It checks the reply with
 * parseResponse, saves it with saveToFile, reports progress to listeners and moves p forward with
 * advancePage. It stops on a rejected response, when the chapter number passes the total the
 * server reported, or when its state becomes canceled, then reports back to BookCacheManager.
 * Timeouts and socket errors rerun the download; other errors cancel the task.
 */
package com.jb.ggbook.download;

import com.jb.ggbook.model.Block;
import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.task.UrlHelper;
import com.jb.util.PacketWriter;
import com.jb.util.XorCipher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

public class ChapterDownloadTask extends Thread {

	/**
	 * A new task is PAUSE (queued), run sets WORKING, and it ends as DONE or CANCEL;
	 * BookCacheManager reads these states to pick which task to start.
	 */
	public static final int DOWNLOAD_STATE_DONE = 1;
	public static final int DOWNLOAD_STATE_PAUSE = 2;
	public static final int DOWNLOAD_STATE_WORKING = 3;
	public static final int DOWNLOAD_STATE_CANCEL = 5;

	/**
	 * Directory holding the book's chapter files, one file per chapter number.
	 */
	private File cacheFile;

	// URL
	private String url;

	/** 标识书 */
	private int bookId;

	/** 一本书的总章节数 */
	private int totalChapters;
	/**
	 * Set from free_chapter in each response; when non-zero it is sent to listeners as progress
	 * instead of totalChapters.
	 */
	private int freeChapters;

	/**
	 * Timeouts in the current chain of retries; reset after the third failure gives up and in
	 * run's finally.
	 */
	private int retryCount;
	/**
	 * Connection of the latest request; run's finally disconnects it.
	 */
	private HttpURLConnection con;
	/** 当前章节号 */
	private int chapterIndex = 1;

	private DataInputStream responseStream = null;

	/**
	 * Starts as PAUSE so startNextTask treats a new task as queued; BookCacheManager.cancelTask
	 * can change it from another thread.
	 */
	private int state = DOWNLOAD_STATE_PAUSE;

	/**
	 * 正在监听此下载任务的Listener.</br>
	 */
	private List listeners;

	/**
	 * the chapter task.
	 *
	 * @param bookId
	 *            Block's index.
	 * @param chapterIndex
	 *            Block's count.
	 * @param cacheFile
	 *            the directory for save a book.
	 */
	public ChapterDownloadTask(int bookId, int chapterIndex, File cacheFile) {
		this.bookId = bookId;
		this.chapterIndex = chapterIndex;
		this.cacheFile = cacheFile;

		// p is the chapter.
		this.url = UrlHelper.buildUrl(4009);
		this.url = UrlHelper.putQueryParam(url,
				"bookid", Integer.valueOf(bookId));
		this.url = UrlHelper.putQueryParam(url, "p",
				Integer.valueOf(chapterIndex));
		this.url = UrlHelper.putQueryParam(url, "auto",
				Integer.valueOf(2));
		listeners = new ArrayList();
	}

	/**
	 * Expects the UTF strings "evrotia" and "ggbook", an int count of UTF key/value pairs, then an
	 * int size, an int status and the payload. Every byte, header included, is copied into the
	 * returned stream, so the saved file keeps the whole packet. Returns null when the magic does
	 * not match, the status is not 20007, or any exception occurs, including a non-numeric chapter
	 * count.
	 */
	private DataInputStream parseResponse(InputStream responseStream) {
		int responseSize = 0;
		int statusCode = 0;
		PacketWriter writer = new PacketWriter();
		DataInputStream din = new DataInputStream(responseStream);

		try {
			String magicStr1 = din.readUTF();
			writer.writeUTF(magicStr1);

			String magicStr2 = din.readUTF();
			writer.writeUTF(magicStr2);

			if (("evrotia".equals(magicStr1) && "ggbook".equals(magicStr2))) {
				int extras = din.readInt();
				writer.writeInt(extras);
				for (int i = 0; i < extras; i++) {
					String key = din.readUTF();
					writer.writeUTF(key);

					String value = din.readUTF();
					writer.writeUTF(value);
					if (null == key || 0 == key.length()) {
						continue;
					}

					// The totals stay on the task and each response overwrites them; run uses
					// totalChapters to stop and both for progress.
					if (key.equals("total_chapter")) {
						this.totalChapters = Integer.valueOf(value);
					} else if (key.equals("free_chapter")) {
						this.freeChapters = Integer.valueOf(value);
					}
				}

				responseSize = din.readInt();
				writer.writeInt(responseSize);

				statusCode = din.readInt();
				writer.writeInt(statusCode);

				// Everything after the status is payload, copied until end of stream.
				int next = 0;
				while ((next = din.read()) != -1) {
					writer.writeByte(next);
				}

				byte[] contents = writer.toByteArray();
				ByteArrayInputStream streamFromFile = new ByteArrayInputStream(
						contents);

				DataInputStream result = new DataInputStream(streamFromFile);
				result.mark(0);

				// The stream is built before the status check, but it is returned only for status
				// 20007; run treats null as the end of the download.
				if (20007 != statusCode) {
					return null;
				}

				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != din) {
				try {
					din.close();

					if (0 != 0) {
						((RandomAccessFile) null).close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return null;
	}

	/**
	 * Reads the whole parsed stream into memory, XORs it with ReaderSettings.cipherKey and writes
	 * it. RandomAccessFile in rw mode creates a missing file but does not truncate an existing
	 * one; run calls this only after finding the file absent.
	 */
	private void saveToFile(File toFile, DataInputStream in) throws IOException {
		RandomAccessFile raf = null;
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			// Write.
			raf = new RandomAccessFile(toFile, "rw");
			int n = 0;
			byte[] buffer = new byte[10240];

			while ((n = in.read(buffer)) != -1) {
				baos.write(buffer, 0, n);
			}

			// xor.
			byte[] cipherContent = XorCipher.xorString(baos.toByteArray(),
					ReaderSettings.cipherKey);
			raf.write(cipherContent);
		} catch (IOException e) {
			throw e;
		} finally {
			if (null != baos) {
				baos.close();
			}
			if (null != raf) {
				raf.close();
			}
		}
	}

	private void setRequestHeaders(URLConnection connection) {
		connection.setRequestProperty("User-Agent",
				"Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.3) Gecko/2008092510 Ubuntu/8.04 (hardy) Firefox/3.0.3");
		connection.setRequestProperty("GET", "/down.zip HTTP/1.1");
		connection.setRequestProperty("Accept",
				"image/gif,image/x-xbitmap,application/msword,*/*");
		connection.setRequestProperty("Connection", "Keep-Alive");
	}

	/**
	 * Marks the task canceled and removes the current chapter's partial file, so the next run
	 * downloads it again instead of treating it as cached. The cancel is then reported to the
	 * listeners, and the task leaves the manager's queue.
	 */
	private void cleanupAfterError() {
		try {
			setState(DOWNLOAD_STATE_CANCEL);

			// java.io.File collapses the doubled slash, so this names the same file run writes.
			String cacheFilePath = cacheFile + "//" + this.getChapterIndex();
			File file = new File(cacheFilePath);
			if (file.exists()) {
				file.getAbsoluteFile().delete();
			}

			Block block = new Block(this.bookId, DOWNLOAD_STATE_CANCEL,
					this.chapterIndex);
			notifyCancel(block);
			BookCacheManager.getInstance().onTaskRemoved(block);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void notifyCancel(Block block) {
		for (int i = 0, count = listeners.size(); i < count; i++) {
			DownloadListener2 listener = (DownloadListener2) listeners
					.get(i);
			if (null != listener) {
				listener.onCancel(block);
			}
		}
	}

	/**
	 * Waits 1.5 s, drops any partial file for the chapter and reruns run on the same thread. The
	 * count goes up before the check, so the first and second failures rerun and the third calls
	 * cleanupAfterError.
	 */
	private void retryAfterTimeout() {
		try {
			sleep(1500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		String cacheFilePath = cacheFile + "//" + this.getChapterIndex();
		File file = new File(cacheFilePath);
		if (file.exists()) {
			file.getAbsoluteFile().delete();// 重新下载
		}
		retryCount++;

		if (retryCount > 2) {
			retryCount = 0;
			cleanupAfterError();
		} else {
			// Runs again inside the failed run's catch, before that run's finally resets
			// retryCount, so the count carries across the chain; the monitor is reentrant.
			run();
		}
	}

	/**
	 * Opens a POST with 20 s connect and read timeouts and writes the form body; the reply is
	 * fetched when run calls getResponseCode.
	 */
	private void postRequest() throws IOException {
		URL serverUrl = new URL(this.url);
		con = (HttpURLConnection) serverUrl.openConnection();

		setRequestHeaders(con);

		con.setConnectTimeout(20000);
		con.setReadTimeout(20000);
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		con.setAllowUserInteraction(true);

		byte[] content = buildRequestBody();
		con.getOutputStream().write(content);
		con.getOutputStream().flush();
		con.getOutputStream().close();
	}

	/**
	 * Builds a body such as contentdown=1&sid=S&gg=G&vps=V&channel=sdkmsn; sid, gg and vps are
	 * left out when their ReaderSettings value is empty, and channel is always sent because its
	 * literal is non-empty. getBytes uses the platform default charset.
	 */
	private byte[] buildRequestBody() {
		StringBuffer requestBody = new StringBuffer();

		requestBody.append("contentdown");
		requestBody.append('=');
		requestBody.append(1);

		if (ReaderSettings.sessionId.length() != 0) {
			requestBody.append('&');
			requestBody.append("sid");
			requestBody.append('=');
			requestBody.append(ReaderSettings.sessionId);
		}

		if (ReaderSettings.ggId.length() != 0) {
			requestBody.append('&');
			requestBody.append("gg");
			requestBody.append('=');
			requestBody.append(ReaderSettings.ggId);
		}

		if (ReaderSettings.vpsId.length() != 0) {
			requestBody.append('&');
			requestBody.append("vps");
			requestBody.append('=');
			requestBody.append(ReaderSettings.vpsId);
		}

		if ("sdkmsn".length() != 0) {
			requestBody.append('&');
			requestBody.append("channel");
			requestBody.append('=');
			requestBody.append("sdkmsn");
		}

		return requestBody.toString().getBytes();
	}

	/**
	 * Reads p back from the URL and increments it, keeping the URL and chapterIndex in step: p=3
	 * becomes p=4 and chapterIndex 4. A non-numeric p throws NumberFormatException, which run
	 * handles as an error and cancels.
	 */
	private void advancePage() {
		String curUrl = url;
		String sPage = UrlHelper.getQueryParam(curUrl, "p");
		int page = Integer.parseInt(sPage);
		page++;
		curUrl = UrlHelper.putQueryParam(curUrl, "p", Integer.valueOf(page));
		url = curUrl;
		setChapterIndex(page);
	}

	public int getDownloadState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getBookId() {
		return bookId;
	}

	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	public int getChapterIndex() {
		return this.chapterIndex;
	}

	public void clearListeners() {
		if (null != listeners) {
			listeners.clear();
		}
	}

	public List getListeners() {
		return listeners;
	}

	@Override
	public void run() {
		// The whole download holds this task's monitor, but setState does not take it, so
		// cancelTask can change the state mid-download; the loop checks the state before each
		// chapter.
		synchronized (this) {
			try {
				// 如果正在排队中
				if (getDownloadState() == DOWNLOAD_STATE_PAUSE) {
					setState(DOWNLOAD_STATE_WORKING);
				}

				// Notify an event.
				Block block = new Block(bookId, getDownloadState(), chapterIndex);
				for (int i = 0, count = listeners.size(); i < count; i++) {
					DownloadListener2 listener = (DownloadListener2) listeners
							.get(i);
					if (null != listener) {
						listener.onStart(block);
					}
				}

				// The loop goes chapter by chapter until a response ends it or the task is
				// canceled.
				boolean fetchNextPage = true;
				boolean getFromLocal = false;
				// 小于总的章节数
				while ((fetchNextPage || getFromLocal)
						&& getDownloadState() != ChapterDownloadTask.DOWNLOAD_STATE_CANCEL) {
					getFromLocal = false;
					String pageCache = cacheFile + "/" + getChapterIndex();
					File file = new File(pageCache);
					// Cached chapters are skipped without a request and without checking
					// totalChapters: starting at 5 with files 5 and 6 present, the first request
					// is for 7.
					if (file.exists()) {
						getFromLocal = true;
						advancePage();
					} else {
						postRequest();
						// getResponseCode returns -1 when the reply is not valid HTTP; that
						// cancels the task and takes it out of the manager's queue, as an error
						// does.
						int responseCode = con.getResponseCode();
						if ((responseCode == HttpURLConnection.HTTP_OK)
								|| (responseCode == HttpURLConnection.HTTP_PARTIAL)) {
							responseStream = parseResponse(con
									.getInputStream());
							if (null != responseStream) {
								// The file holds the whole response packet, header included, in
								// encrypted form.
								saveToFile(file, responseStream);
								responseStream.close();

								// Progress is free_chapter when the server sent a non-zero value,
								// else total_chapter.
								int progress = this.freeChapters;
								if (0 == progress) {
									progress = this.totalChapters;
								}

								for (int i = 0, count = listeners.size(); i < count; i++) {
									DownloadListener2 listener = (DownloadListener2) listeners
											.get(i);
									if (null != listener) {
										listener.onProgress(bookId, progress,
												this.getChapterIndex());
									}
								}

								Block block2 = new Block(
										this.getBookId(),
										ChapterDownloadTask.DOWNLOAD_STATE_WORKING,
										this.getChapterIndex());
								block2.setLevel(progress);

								// Posted to the UI thread and run later, so it may read a chapter
								// index already moved on by the advancePage below.
								GGBookMini.getInstance().runOnUiThread(
										new ChapterStatReporter(this));
								advancePage();
							} else {
								// A rejected payload (wrong magic or a status other than 20007)
								// ends the download through the DONE path, not as an error.
								fetchNextPage = false;
							}
						} else if (responseCode == -1)
						{
							cleanupAfterError();
							return;
						} else {
							fetchNextPage = false;
						}
					}

					// Stops after the chapter past the reported total: with totalChapters 10,
					// saving chapter 10 moves p to 11, and 11 > 10 ends the loop.
					if (fetchNextPage && !getFromLocal && this.getChapterIndex() > totalChapters) {
						fetchNextPage = false;
					}

				}// while循环结束

				// A canceled run only asks BookCacheManager to start the next task and tells
				// listeners; it does not call onTaskRemoved.
				if (getDownloadState() == DOWNLOAD_STATE_CANCEL) {
					setState(DOWNLOAD_STATE_CANCEL);

					block = new Block(this.bookId, DOWNLOAD_STATE_CANCEL,
							this.chapterIndex);
					BookCacheManager.getInstance().onTaskUpdated(block);
					notifyCancel(block);
				} else {
					setState(DOWNLOAD_STATE_DONE);
					// After a saved chapter, advancePage has left chapterIndex one past it, so
					// stepping back reports 10 after chapter 10; after a rejected response, the
					// chapter before the rejected one is reported.
					this.chapterIndex--;

					block = new Block(this.bookId,
							ChapterDownloadTask.DOWNLOAD_STATE_DONE,
							this.chapterIndex);
					for (int i = 0, count = listeners.size(); i < count; i++) {
						DownloadListener2 listener = (DownloadListener2) listeners
								.get(i);
						if (null != listener) {
							// Completion reaches listeners through onError with a block in DONE
							// state; the manager then drops the task and starts the next one.
							listener.onError(block);
						}
					}
					BookCacheManager.getInstance().onTaskRemoved(block);
				}
			} catch (ConnectTimeoutException e) {
				retryAfterTimeout();
			} catch (SocketTimeoutException e) {
				retryAfterTimeout();
			} catch (SocketException e) {
				retryAfterTimeout();
			} catch (Exception e) {
				e.printStackTrace();
				cleanupAfterError();
			} finally {
				// Also runs after a nested retry, so the next run's retryCount starts from zero
				// and the connection is released.
				retryCount = 0;

				try {
					if (responseStream != null) {
						responseStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (con != null) {
					con.disconnect();
				}
			}

		}
	}
}
