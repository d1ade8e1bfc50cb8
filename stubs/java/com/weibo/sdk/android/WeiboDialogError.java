/* Stand-in for the Sina Weibo SDK's sign-in page error (com.weibo.sdk.android.WeiboDialogError). */
package com.weibo.sdk.android;

public class WeiboDialogError extends Exception {
    public WeiboDialogError(String message) {
        super(message);
    }
}
