/* Stand-in for the Sina Weibo SDK's entry point (com.weibo.sdk.android.Weibo): holds the app's key. */
package com.weibo.sdk.android;

public class Weibo {
    public final String appKey;
    public final String redirectUrl;

    private Weibo(String appKey, String redirectUrl) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
    }

    public static Weibo getInstance(String appKey, String redirectUrl) {
        return new Weibo(appKey, redirectUrl);
    }
}
