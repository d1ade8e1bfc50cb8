/* Stand-in for the WeChat Open SDK's callback interface (com.tencent.mm.sdk.openapi.IWXAPIEventHandler). */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
