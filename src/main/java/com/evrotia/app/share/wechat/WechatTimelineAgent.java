/*
 * Shares to the WeChat timeline as scene 1, after checking that the installed WeChat's supported
 * API version meets a minimum.
 */
package com.evrotia.app.share.wechat;

import android.util.Log;

import com.tencent.mm.sdk.openapi.IWXAPI;

public class WechatTimelineAgent extends WechatAgentBase {
  @Override
  protected boolean checkSupport(IWXAPI api, ShareListener listener) {
    // Versions below this, compared as an int, end the share here with a toast and onFailure, so
    // no request is sent.
    final int MIN_SUPPORT_VERSION = 0x21020001;
    int version = api.getWXAppSupportAPI();
    if (version < MIN_SUPPORT_VERSION) {
      showToast("当前安装的微信版本(" + Integer.toHexString(version) + ")不支持朋友圈功能");
      listener.onFailure("不支持朋友圈");
      return false;
    }
    Log.d("TencentWechatTimelineAgent", "wechat version=" + Integer.toHexString(version) + " support timeline");
    return true;
  }

  @Override
  protected int getScene() {
    return 1;
  }
}
