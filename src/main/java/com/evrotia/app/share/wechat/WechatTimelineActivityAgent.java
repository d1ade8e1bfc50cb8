/*
 * Builds a WeChat timeline agent from a context, which becomes the agent's activity only when it
 * is an Activity, and registers the app with WeChat through shareCurrent during construction.
 * showToast posts to a Handler made in the constructor, so toasts run on the constructing thread's
 * looper and a RuntimeException from them is logged rather than propagated.
 */
package com.evrotia.app.share.wechat;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

public final class WechatTimelineActivityAgent extends WechatTimelineAgent {
  private Handler handler;
  private Context context;

  private WechatTimelineActivityAgent(Context context) {
    handler = new Handler();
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

  public static WechatTimelineActivityAgent create(Context context) {
    return new WechatTimelineActivityAgent(context);
  }

  @Override
  public void showToast(final String text) {
    handler.post(new Runnable() {
      public void run() {
        try {
          showToastNow(text);
        } catch (final RuntimeException e) {
          Log.e("TencentWechatTimelineAgent_", "A runtime exception was thrown while executing code in a runnable", e);
        }
      }
    });
  }

  private void showToastNow(String text) {
    super.showToast(text);
  }
}
