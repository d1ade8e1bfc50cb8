/*
 * Stand-in for the WeChat Open SDK's API object (com.tencent.mm.sdk.openapi.IWXAPI): only the
 * members the app calls. WXAppStandIn implements it in place of the WeChat client.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** Hands a request or response that the client sent to this app's callback activity. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

    boolean sendReq(BaseReq req);

    boolean sendResp(BaseResp resp);

    boolean isWXAppInstalled();

    int getWXAppSupportAPI();

    boolean openWXApp();
}
