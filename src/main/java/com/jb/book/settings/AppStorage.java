/*
 * Finds and caches the external storage root, builds the book folder path under it, and formats
 * the current time as hour:minute text.
 */
package com.jb.book.settings;

import android.os.Environment;
import android.text.format.Time;

import java.io.File;

public class AppStorage
{
    private static String externalPath = null;
    static Time time = new Time();
    public static String getExternalStoragePath()
    {
        // The path is cached only once a non-null directory is found, so a missing card leaves it
        // null and later calls try again.
        if (null == externalPath) {
			File sd = Environment.getExternalStorageDirectory();
			if (null == sd) {
				return null;
			} 
			externalPath = sd.getAbsolutePath();
		}
		return externalPath;
    }
    public static String getBookDirectory(){	
		return getExternalStoragePath() + "/GGBook";
	}
	public static String getCurrentTimeText() {
		String currTimeText;

		// Get the Time-	
		time.setToNow();

		int h = time.hour;
		int m = time.minute;
		final int fmtInvDate = -1;
		if (fmtInvDate == m){
			return null;
		}

		// Pad single-digit minutes with a leading zero
		if(m < 10){
			// For 9:05, h is 9 and m is 5, giving "9:05"; hours are never padded.
			currTimeText = h+":0" + m;
		} else {
			currTimeText = h+":"+m;			
		}

		return currTimeText;

	}

}
