/* Stand-in for the WeChat Open SDK's share request and its answer (com.tencent.mm.sdk.openapi.SendMessageToWX). */
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {
    public static final int TYPE = 2;

    public static class Req extends BaseReq {
        public WXMediaMessage message;
        /** 0: a chat with friends, 1: the timeline. */
        public int scene;

        @Override
        public int getType() {
            return TYPE;
        }
    }

    public static class Resp extends BaseResp {
        @Override
        public int getType() {
            return TYPE;
        }
    }
}
