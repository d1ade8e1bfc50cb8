/*
 * Closes any Closeable, doing nothing for null and logging rather than throwing an IOException
 * from close.
 */
package com.evrotia.app.data;

import android.util.Log;

import java.io.Closeable;
import java.io.IOException;

public abstract class IoUtils {

    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ex) {
                Log.e(IoUtils.class.getName(), null, ex);
            }
        }
    }
}
