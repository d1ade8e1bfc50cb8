/* Stand-in for the Tencent Weibo SDK's sign-on callback (com.tencent.weibo.sdk.android.component.sso.OnAuthListener). */
package com.tencent.weibo.sdk.android.component.sso;

public interface OnAuthListener {
    /** No Tencent Weibo client to sign on with: the app signs in through the web page. */
    void onWeiboNotInstalled();

    /** The client is too old to sign on with. */
    void onWeiBoNotSupport();

    void onAuthFail(int result, String message);

    void onAuthPassed(String name, WeiboToken token);
}
