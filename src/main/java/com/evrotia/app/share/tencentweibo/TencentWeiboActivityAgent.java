/*
 * Adapts the Tencent Weibo agent to a caller-supplied context: create() binds the context, and it
 * becomes the agent's activity only when it is an Activity. showToast is deferred through a
 * Handler created in the constructor, so the toast runs on the constructing thread's looper and a
 * RuntimeException from it is logged rather than propagated.
 */
package com.evrotia.app.share.tencentweibo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

public final class TencentWeiboActivityAgent extends TencentWeiboAgent {
  private Handler handler;
  private Context context;

  private TencentWeiboActivityAgent(Context context) {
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
  }

  public static TencentWeiboActivityAgent create(Context context) {
    return new TencentWeiboActivityAgent(context);
  }

  @Override
  public void showToast(final String text) {
    handler.post(new Runnable() {
      public void run() {
        try {
          showToastNow(text);
        } catch (final RuntimeException e) {
          Log.e("TencentWeiboAgent_", "A runtime exception was thrown while executing code in a runnable", e);
        }
      }
    });
  }

  private void showToastNow(String text) {
    super.showToast(text);
  }
}
