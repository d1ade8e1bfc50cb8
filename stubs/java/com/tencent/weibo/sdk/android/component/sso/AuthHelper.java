/*
 * Stand-in for the Tencent Weibo SDK's single sign-on (com.tencent.weibo.sdk.android.component.sso.AuthHelper):
 * it signs on through an installed Tencent Weibo client. This stand-in has no client, so auth()
 * answers onWeiboNotInstalled, and the app signs in through its web sign-in page.
 */
package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;

public final class AuthHelper {
    private static OnAuthListener listener;

    public static void register(Context context, long appId, String appSecret, OnAuthListener listener) {
        AuthHelper.listener = listener;
    }

    public static boolean auth(Context context, String extra) {
        if (listener == null) {
            return false;
        }
        listener.onWeiboNotInstalled();
        return true;
    }
}
