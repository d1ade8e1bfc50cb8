/* Stand-in for the WeChat Open SDK's message (com.tencent.mm.sdk.openapi.WXMediaMessage). */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    /** What a message carries: a web page, a text, ... */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
