/*
 * Runs on its own thread for one request and writes that request's image file into the cover
 * cache. When imgId is unknown it first asks the server for it by bookId and stores the answer on
 * the request. Full-size images are streamed from the server; thumbnails are rendered from the
 * local book through BookRenderer and saved as JPEG. The normal returns end with postSuccess or
 * postFailure, which send the result back to the handler thread through the manager.
 */
package com.jb.ggbook.image.download;

import android.graphics.Bitmap;

import com.jb.book.render.BookRenderer;
import com.jb.ggbook.cache.HttpPoster;
import com.jb.ggbook.ui.task.UrlHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;

/**
 * 图片下载，线程执行
 *
 */
public class DownloadTask implements Runnable {

	private ImageRequest request;

	public DownloadTask(ImageRequest request) {
		this.request = request;
	}

	@Override
	public void run() {
		InputStream input = null;
		DataInputStream dataInput = null;
		String imgId = request.getImgId();
		String bookid = request.getBookId();
		// The reply body is read as one UTF string; a non-200 response leaves imgId null, which
		// fails below.
		if (null == imgId) {
			String url = UrlHelper.buildAutoUrl(4451);
			url = UrlHelper.putQueryParam(url, "bookid", (Object) bookid);
			url = UrlHelper.putQueryParam(url, "option", Integer.valueOf(1));
			HttpURLConnection conn = null;

				try {
					conn = HttpPoster.open(url);
					int response = conn.getResponseCode();
					if (response == HttpURLConnection.HTTP_OK) {
						input = conn.getInputStream();
						dataInput = new DataInputStream(input);
						imgId = dataInput.readUTF();
						request.setImgId(imgId);
					}
				} catch (IOException e) {
					e.printStackTrace();
					request.postFailure();
					return;
				} finally {
					if (conn != null)
						conn.disconnect();
				}
		}

		if (null == imgId) {
			request.postFailure();
			return;
		}

		// Null when the id resolves outside the cache directory.
		String imgPath = ImageRequest.getImagePath(request.getImgId());
		if (null == imgPath) {
			request.postFailure();
			return;
		}

		File img = new File(imgPath);
		
		// A file already on disk counts as success; the handler then decodes it and notifies the
		// listeners.
		if (img.exists()) {
			request.postSuccess();
			return;
		}

		RandomAccessFile fout = null;
		boolean ok = false;
		HttpURLConnection conn = null;
		BookRenderer renderer = null;
		Bitmap bitmap = null;
		try {
			// Marks the request as started; ImageDownloadManager.removeListener keeps cancelled
			// requests, so a running job is not pulled out of the queue.
			request.cancel();
			if (request.isFullSize()) {
				// 原尺寸图片从网络下载
				String url_get = UrlHelper.buildAutoUrl(26);
				url_get = UrlHelper.putQueryParam(url_get, "imgids", (Object) imgId);
				conn = HttpPoster.open(url_get);
				input = conn.getInputStream();
				dataInput = new DataInputStream(input);
				// Reply layout as read: an int that must be non-zero, another int count, then
				// count records of (UTF id, int size, size bytes), all appended to the one file;
				// for example, two records of 100 and 50 bytes give a 150-byte file.
				int count = dataInput.readInt();
				if (count == 0) {
					request.postFailure();
					return;
				}
				fout = new RandomAccessFile(img, "rw");
				count = dataInput.readInt();
				for (int i = 0, len = count; i < len; ++i) {
					dataInput.readUTF();// imgids
					int size = dataInput.readInt();
					byte[] data = new byte[size];
					dataInput.readFully(data, 0, size);
					fout.write(data);
				}
			} else {
				// 缩略图走本地解码
				String path = bookid;
				// The bookId is used as the book's path, and the render format is taken from that
				// name.
				renderer = BookRenderer.findRenderer(0,BookRenderer.getFormatFromName(path),path);
				if (renderer == null) {
					request.postFailure();
					return;
				}
				bitmap = renderer.getBitmap();
				if (bitmap == null) {
					renderer.release();
					renderer.close();
					request.postFailure();
					return;
				}
				ByteArrayOutputStream tBAOS = new ByteArrayOutputStream();				
				// Quality 100 re-encodes the rendered page as JPEG at the highest setting.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, tBAOS);
				byte[] data = tBAOS.toByteArray();
				fout = new RandomAccessFile(img, "rw");
				fout.write(data);
			}
			// ok is set only after the whole file is written; any IOException above leaves it
			// false.
			ok = true;
		} catch (MalformedURLException e) {
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// close stream
			if (fout != null) {
				try {
					// A failed close marks the whole download as failed.
					fout.close();
				} catch (IOException e) {
					ok = false;
				}
			}
			if (conn != null)
				conn.disconnect();
			// The renderer and the decoded bitmap are freed on every exit from the try block,
			// including the early failure returns.
			if (renderer != null) {
				renderer.release();
				renderer.close();
			}
			if(bitmap != null && !bitmap.isRecycled())
				bitmap.recycle();
		}
		// The partial file is deleted, or the exists check above would later report it as a cached
		// success.
		if (!ok) {
			img.delete();
			request.postFailure();
			return;
		}
		request.postSuccess();
		return;
	}

}
