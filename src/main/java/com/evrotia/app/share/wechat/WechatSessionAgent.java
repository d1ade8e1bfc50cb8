/*
 * Shares to a WeChat chat session: scene 0, no version check, and the title copied into text
 * before the base class sends.
 */
package com.evrotia.app.share.wechat;

import com.tencent.mm.sdk.openapi.IWXAPI;

public class WechatSessionAgent extends WechatAgentBase {

  @Override
  protected boolean checkSupport(IWXAPI api, ShareListener listener) {
    return true;
  }

  @Override
  public void sendShare(ShareInfo message, ShareListener listener) {
    message.text = message.title;
    super.sendShare(message, listener);
  }

  @Override
  protected int getScene() {
    return 0;
  }
}
