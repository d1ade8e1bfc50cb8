/* Stand-in for the WeChat Open SDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory). */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXAppStandIn(context, appId);
    }
}
