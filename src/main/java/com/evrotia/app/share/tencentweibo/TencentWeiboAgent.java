package com.evrotia.app.share.tencentweibo;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evrotia.app.share.ShareAgent;
import com.tencent.weibo.sdk.android.a.b.e;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.ReAddActivity;
import com.tencent.weibo.sdk.android.component.a.d;

public class TencentWeiboAgent extends ShareAgent {
  @Override
  public void authorize(final AuthCallback listener) {
    final Context context = activity.getApplicationContext();
    // Long.valueOf throws if APP_KEY is absent or not a decimal number, before any callback runs.
    long appid = Long.valueOf(e.a().getProperty("APP_KEY"));
    String app_secret = e.a().getProperty("APP_KEY_SEC");
    final TencentWeiboAgent agent = this;
    com.tencent.weibo.sdk.android.component.a.c_2 al = new com.tencent.weibo.sdk.android.component.a.c_2() {
      public void a() {
        doAuthorize();
      }

      public void b() {
        doAuthorize();
      }

      private void doAuthorize() {
        // Kept so onActivityResult can report the outcome; this request code must match the one
        // checked there.
        agent.listener = listener;
        activity.startActivityForResult(new Intent(activity, Authorize.class), 0x54139402);
      }

      public void a(int i, String msg) {
        listener.onAuthError(msg);
      }

      public void a(String s, d token) {
        e.a(context, "ACCESS_TOKEN", token.a);
        e.a(context, "EXPIRES_IN", String.valueOf(token.b));
        e.a(context, "OPEN_ID", token.d);
        e.a(context, "OPEN_KEY", token.f);
        e.a(context, "REFRESH_TOKEN", "");
        // NAME is what getPlatformName later returns.
        e.a(context, "NAME", s);
        e.a(context, "NICK", s);
        e.a(context, "CLIENT_ID", com.tencent.weibo.sdk.android.a.b.e.a().getProperty("APP_KEY"));
        // Stored in seconds, not milliseconds.
        e.a(context, "AUTHORIZETIME",
                String.valueOf(System.currentTimeMillis() / 1000));

        /* 在这里进行登录成功处理 */
        listener.onAuthorized(s);
      }
    };

    com.tencent.weibo.sdk.android.component.a.a_2.a(context, appid, app_secret, al);
    com.tencent.weibo.sdk.android.component.a.a_2.a(activity, "");
  }

  ShareAgent.AuthCallback listener;

  @Override
  public void logout() {
    e.a((Context) activity);
  }

  @Override
  public boolean isAuthorized() {
    // Authorized whenever a non-empty ACCESS_TOKEN is stored.
    return !TextUtils.isEmpty(e.a(activity, "ACCESS_TOKEN"));
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The stored token decides success rather than resultCode, and clearing the listener makes one
    // request report only once.
    if (0x54139402 == requestCode) {
      if (listener != null) {
        // double check authorization result
        if (isAuthorized()) listener.onAuthorized(getPlatformName());
        else listener.onAuthError("");
        listener = null;
      }
    }
  }

  @Override
  public void sendShare(ShareInfo info, ShareListener listener) {
    // description is passed as the picture URL, as in the WeChat agents.
    Intent intent = new Intent(activity, ReAddActivity.class);
    intent.putExtra("content", info.text);
    intent.putExtra("pic_url", info.description);
    activity.startActivity(intent);
  }

  @Override
  public String getPlatformName() {
    return e.a(activity, "NAME");
  }
}
