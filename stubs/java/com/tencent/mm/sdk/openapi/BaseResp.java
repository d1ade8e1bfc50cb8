/* Stand-in for the WeChat Open SDK's response base (com.tencent.mm.sdk.openapi.BaseResp). */
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
    public int errCode;
    public String transaction;

    public abstract int getType();
}
