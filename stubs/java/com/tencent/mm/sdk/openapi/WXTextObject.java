/* Stand-in for the WeChat Open SDK's text content (com.tencent.mm.sdk.openapi.WXTextObject). */
package com.tencent.mm.sdk.openapi;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;
}
