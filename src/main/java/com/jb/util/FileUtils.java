/*
 * Static helpers for an Android app: current time formatting, full-screen and orientation requests
 * on an Activity, soft keyboard hiding, the SDK level, and simple file create, write, read and
 * delete on paths. The file helpers catch I/O exceptions and only print them, so callers learn of
 * failure only where a method returns null or false.
 */
package com.jb.util;

import android.app.Activity;
import android.app.Service;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtils {
	private static final String TAG = FileUtils.class.getSimpleName();

	static PowerManager.WakeLock wakeLock = null;

	/**
	 * A new SimpleDateFormat is built for each call, so no formatter is shared between callers.
	 */
	public static String formatNow(String format) {
		Date date = new Date();
		return new SimpleDateFormat(format).format(date);
	}

	public static void setFullScreen(Activity activity, boolean full_screen) {
		if (full_screen) {
			activity.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			// Window.setFlags changes only the bits in the mask, so this clears FLAG_FULLSCREEN.
			activity.getWindow()
					.setFlags(
							WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	public static void createFile(String folderPath, String fileName) {
		try {
			File destDir = new File(folderPath);
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
			// folderPath is joined to fileName with no separator, so it must end with one, for
			// example "/sdcard/a/" plus "b.txt"; an existing file is left unchanged.
			File file = new File(folderPath + fileName);
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void writeBytes(byte[] bytes, String folderPath,
			String filePath) {
		FileOutputStream outputStream = null;
		try {
			File destDir = new File(folderPath);
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
			// filePath is a full path used on its own, not joined to folderPath; an existing file
			// there is overwritten.
			outputStream = new FileOutputStream(filePath);
			outputStream.write(bytes, 0, bytes.length);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static boolean isSdCardReadable() {
		try {
			File path = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath());
			// True only when the external storage directory exists and can be read; any exception
			// gives false.
			return !(!path.exists() || !path.canRead());
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	public static boolean switchToPortrait(Activity activity) {
		// Only a landscape screen is switched; the result tells whether a portrait request was
		// made.
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			return true;
		}
		return false;
	}

	// orientation: 0 requests portrait, 1 landscape; returns false if already in it or unknown.
	public static boolean setOrientation(Activity activity, int orientation) {
		if (orientation != 0
				&& orientation != 1) {
			return false;
		} else {
			Configuration config = activity.getResources().getConfiguration();
			// For example, orientation 1 while already landscape returns false and requests
			// nothing.
			if ((orientation == 0 && config.orientation == Configuration.ORIENTATION_PORTRAIT)
					|| (orientation == 1 && config.orientation == Configuration.ORIENTATION_LANDSCAPE)) {
				return false;
			} else {
				if (orientation == 0) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else if (orientation == 1) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				return true;
			}
		}
	}


	public static int getSdkVersion() {
		int result = 0;
		try {
			// Build.VERSION.SDK is a string; a value that is not a number leaves the result 0.
			result = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {

		}
		return result;
	}

	public static void hideKeyboard(Activity activity) {
		// Does nothing when the activity is null or no view has focus.
		if (null != activity) {
			View v = activity.getCurrentFocus();
			if (v != null) {
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Service.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	public static void deleteFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			// A missing file is ignored, and the result of delete is not checked.
			file.delete();
		}
	}

	/**
	 * Returns null for a missing file, an empty file or an IOException; otherwise the buffer is
	 * sized by available() and filled by a single read call.
	 */
	public static byte[] readBytes(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		byte[] data = null;
		FileInputStream input = null;
		try {
			input = new FileInputStream(file);
			int size = input.available();
			if (size == 0) {
				return null;
			}
			data = new byte[size];
			input.read(data);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return data;
	}
}
