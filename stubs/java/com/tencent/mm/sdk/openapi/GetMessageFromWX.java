/* Stand-in for the WeChat Open SDK's answer to the client asking the app for a message (com.tencent.mm.sdk.openapi.GetMessageFromWX). */
package com.tencent.mm.sdk.openapi;

public final class GetMessageFromWX {
    public static final int TYPE = 3;

    public static class Resp extends BaseResp {
        public WXMediaMessage message;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
