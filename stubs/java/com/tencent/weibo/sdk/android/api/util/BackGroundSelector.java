/* Stand-in for the Tencent Weibo SDK's screen-size holder (com.tencent.weibo.sdk.android.api.util.BackGroundSelector), by which it picks its images' sizes. */
package com.tencent.weibo.sdk.android.api.util;

public final class BackGroundSelector {
    private static String pix;

    /** pix: the screen as "<width>x<height>". */
    public static void setPix(String pix) {
        BackGroundSelector.pix = pix;
    }
}
