/*
 * Sends each message to logcat and, while enabledToFile is true, also queues it as a time-stamped
 * line for a file under GGBook/NetLog on external storage. The synchronized info and error methods
 * pass through printInfo or printError to appendLine, queueLine and then flushLines, which share
 * the static buffer, pending list and stream. enabledToFile starts false, so only logcat output
 * happens until it is set.
 */
package com.jb.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileLogger {

	static private boolean logEnabled = true;

	/**
	 * Synchronized on the class so that lines built in lineBuffer and queued in pendingLines never
	 * interleave between threads.
	 */
	public static synchronized void info(String who, Object msg) {
		printInfo(who, String.valueOf(msg));
	}

	public static synchronized void error(String who, Object msg) {
		printError(who, String.valueOf(msg));
	}

	private static int printInfo(String who, String what) {
		int result = 0;
		if (logEnabled) {
			appendLine(who, what);
			result = Log.i(who, what);
		}
		return result;
	}

	private static int printError(String who, String what) {
		int result = 0;
		if (logEnabled) {
			appendLine(who, what);
			result = Log.e(who, what);
		}
		return result;
	}

	/**
	 * Reused for each line and emptied right after, so it never holds more than one line.
	 */
	private static StringBuffer lineBuffer = new StringBuffer();
	private static String fileTimestamp;
	private static List pendingLines = new ArrayList();
	private static FileOutputStream logStream = null;
	private static boolean enabledToFile;

	private static void appendLine(String who, String what) {
		lineBuffer.append(FileUtils.formatNow("HH:mm:ss")).append(' ')
				.append(who).append(' ').append(what).append('\n');
		String line = lineBuffer.toString();
		lineBuffer.delete(0, lineBuffer.length());
		queueLine(line);
	}

	// Lines are buffered and written to the log file once more than 10 are pending.
	private static void queueLine(String line) {
		{
			if (enabledToFile) {
				if (logStream == null) {
					if (FileUtils.isSdCardReadable()) {
						openLogFile();
					}
				}
				// When the file cannot be opened, file output is turned off and this line is
				// dropped; later calls skip the file until enabledToFile is set again.
				if (logStream == null) {
					enabledToFile = false;
					return;
				}
				{
					pendingLines.add(line);
					int size = pendingLines.size();
					// For example, the eleventh pending line triggers a write of all eleven,
					// leaving the list empty.
					if (size > 10) {
						flushLines(size);
					}
				}
			}
		}
	}

	private static void flushLines(int size) {
		for (int i = 0; i < size; i++) {

			{
				try {
					// Removing index 0 writes lines oldest first; a line whose write fails is
					// dropped while the rest are still written.
					logStream.write(((String) pendingLines.remove(0)).getBytes());
				} catch (IOException error) {
					error.printStackTrace();
				}
			}
		}
		try {
			logStream.flush();
		} catch (IOException error) {
			error.printStackTrace();
		}
	}

	private static void openLogFile() {
		if (logStream == null) {
			fileTimestamp = FileUtils.formatNow("yyyy-MM-dd HH-mm-ss");
			try {

				File file = new File(Environment.getExternalStorageDirectory()
						+ "/" + "GGBook" + "/" + "NetLog");
				if (!file.exists()) {
					file.mkdirs();
				}

				// One file per stream, named after the time it was opened, in append mode so
				// reopening an existing name adds to it.
				logStream = new FileOutputStream(new File(
						Environment.getExternalStorageDirectory() + "/"
								+ "GGBook" + "/" + "NetLog" + "/" + "syslog "
								+ fileTimestamp + ".txt"), true);
			} catch (FileNotFoundException error) {
				error.printStackTrace();

			}
		}
	}
}
