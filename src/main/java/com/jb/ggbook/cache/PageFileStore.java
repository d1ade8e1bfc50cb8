/*
 * Stores downloaded book pages as XOR-encoded files at <cache path><bookId>/<pageNumber>. savePage
 * creates the book directory if needed and skips pages already on disk. It buffers the whole
 * stream in memory and writes it encoded with ReaderSettings.cipherKey; deletePage removes one
 * page file.
 */
package com.jb.ggbook.cache;

import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.util.XorCipher;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class PageFileStore {
	public static String getBookDir(int bookId) {
		return GGBookMini.getInstance().getCachePath() + Integer.toString(bookId);
	}

	public static String getPagePath(int bookId, int pageNumber) {
		String filePath = getBookDir(bookId);
		return filePath + "/" + Integer.toString(pageNumber);
	}

	public static void savePage(int bookId, int pageNumber, DataInputStream dis) throws IOException {
		String strDir = getBookDir(bookId);
		if (null == strDir) {
			return;
		}

		// 创建目录
		File dir = new File(strDir);
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				return;
			}
		}

		String strPagePath = getPagePath(bookId, pageNumber);
		File file = new File(strPagePath);
		// An existing page is never overwritten, so a changed page must first be removed with
		// deletePage before it can be saved again.
		if (file.exists()) {
			return;
		}

		ByteArrayOutputStream baos = null;
		RandomAccessFile raf = null;
		try {
			baos = new ByteArrayOutputStream();
			// Opening in "rw" mode creates the file before anything is read, which is why the
			// catch below deletes it.
			raf  = new RandomAccessFile(file, "rw");
			byte[] temp = new byte[10240];
			while (true) {
				int num = dis.read(temp);
				if (num != -1) {
					baos.write(temp, 0, num);
				} else {
					break;
				}
			}
			
			raf.write(XorCipher.xorString(baos.toByteArray(), ReaderSettings.cipherKey));
			
		} catch (IOException e) {
			// a failed read or write leaves no page file, so the page is fetched again
			file.delete();
		} finally {
			// An IOException from close propagates to the caller.
			if (null != baos) {
				baos.close();
			}
			if (null != raf) {
				raf.close();
			}
		}
	}

	public static void deletePage(int bookId, int pageNumber) {
		String strPagePath = getPagePath(bookId, pageNumber);
		File file = new File(strPagePath);
		if (file.exists()) {
			file.delete();
		}
	}
}
