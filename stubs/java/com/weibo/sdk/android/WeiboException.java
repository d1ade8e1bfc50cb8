/* Stand-in for the Sina Weibo SDK's service error (com.weibo.sdk.android.WeiboException). */
package com.weibo.sdk.android;

public class WeiboException extends Exception {
    public WeiboException(String message) {
        super(message);
    }
}
