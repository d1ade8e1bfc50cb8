/*
 * Builds a WeChat session agent from a context, which becomes the agent's activity only when it is
 * an Activity; the constructor then calls shareCurrent, registering the app with WeChat before the
 * agent is returned. showToast posts to a Handler created at field initialization, before the
 * constructor body runs, so toasts appear on the constructing thread and a RuntimeException is
 * logged instead of thrown.
 */
package com.evrotia.app.share.wechat;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

public final class WechatFriendsActivityAgent extends WechatSessionAgent {
  private Handler handler = new Handler();
  private Context context;

  private WechatFriendsActivityAgent(Context context) {
    this.context = context;
    resolveActivity();
  }

  private void resolveActivity() {
    if (context instanceof Activity) {
      Activity localActivity = (Activity) context;
    }

    if (context instanceof Activity) {
        activity = (Activity) context;
    }

    shareCurrent();
  }

  public static WechatFriendsActivityAgent create(Context context) {
    return new WechatFriendsActivityAgent(context);
  }

  @Override
  public void showToast(final String text) {
    handler.post(new Runnable() {
      public void run() {
        try {
          showToastNow(text);
        } catch (final RuntimeException e) {
          Log.e("TencentWechatFriendsAgent_", "A runtime exception was thrown while executing code in a runnable", e);
        }
      }
    });
  }

  private void showToastNow(String text) {
    super.showToast(text);
  }
}
