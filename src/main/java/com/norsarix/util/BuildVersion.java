/*
 * Reports the device SDK level, returning the Cupcake code for release strings starting with "1.5"
 * and otherwise reading SDK_INT inside a nested class.
 */
package com.norsarix.util;

import android.os.Build;

public class BuildVersion {

    public static int getSdkVersion() {
        if (Build.VERSION.RELEASE.startsWith("1.5")) {
            return Build.VERSION_CODES.CUPCAKE;
        } else {
            return SdkIntHolder.getSdkInt();
        }
    }

    private static class SdkIntHolder {

        private static int getSdkInt() {
            return Build.VERSION.SDK_INT;
        }
    }

}
