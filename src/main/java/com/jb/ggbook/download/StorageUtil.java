/*
 * Returns the absolute external storage path only while its state is MEDIA_MOUNTED, otherwise
 * null, which BookCacheManager treats as having no SD card.
 */
package com.jb.ggbook.download;

import android.os.Environment;

import java.io.File;

public class StorageUtil {
	public static String getExternalStoragePath() {
		String sdcardPath = null;
		if (isExternalStorageMounted()) {
			File pathFile = Environment.getExternalStorageDirectory();
			sdcardPath = pathFile.getAbsolutePath();
		}
		return sdcardPath;
	}

	public static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		return state.equals(Environment.MEDIA_MOUNTED);
	}
}
