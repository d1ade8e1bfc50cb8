/* Stand-in for the WeChat Open SDK's web page content (com.tencent.mm.sdk.openapi.WXWebpageObject). */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
