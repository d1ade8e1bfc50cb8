/*
 * Authorizes with Tencent Weibo and shares through the SDK's activities. authorize() registers the
 * configured key and secret with the SSO helper and starts auth; on success the token fields go
 * into shared persistent storage, which isAuthorized, getPlatformName and logout read or clear.
 * When the Weibo app is missing or unsupported, a fallback activity is started for result, and
 * onActivityResult reports the outcome from the stored token.
 */
package com.evrotia.app.share.tencentweibo;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evrotia.app.share.ShareAgent;
import com.evrotia.app.broadcastroom.ui.TencentAuthActivity;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.ReAddActivity;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;

public class TencentWeiboAgent extends ShareAgent {
  @Override
  public void authorize(final AuthCallback listener) {
    final Context context = activity.getApplicationContext();
    // Long.valueOf throws NumberFormatException when APP_KEY is absent or not a decimal number,
    // before any auth starts.
    long appid = Long.valueOf(Util.getConfig().getProperty("APP_KEY"));
    String app_secret = Util.getConfig().getProperty("APP_KEY_SEC");
    final TencentWeiboAgent agent = this;
    com.tencent.weibo.sdk.android.component.sso.OnAuthListener al = new com.tencent.weibo.sdk.android.component.sso.OnAuthListener() {
      public void onWeiboNotInstalled() {
        doAuthorize();
      }

      public void onWeiBoNotSupport() {
        doAuthorize();
      }

      // Both fallback paths keep the callback in the field so onActivityResult can answer it; the
      // request code here must equal the one checked there.
      private void doAuthorize() {
        agent.listener = listener;
        activity.startActivityForResult(new Intent(activity, TencentAuthActivity.class), 0x54139402);
      }

      public void onAuthFail(int i, String msg) {
        listener.onAuthError(msg);
      }

      public void onAuthPassed(String s, WeiboToken token) {
        // The token is persisted before onAuthorized is called, so isAuthorized sees the saved
        // access token from inside the callback; AUTHORIZETIME is stored in seconds.
        Util.saveSharePersistent(context, "ACCESS_TOKEN", token.accessToken);
        Util.saveSharePersistent(context, "EXPIRES_IN", String.valueOf(token.expiresIn));
        Util.saveSharePersistent(context, "OPEN_ID", token.openID);
        Util.saveSharePersistent(context, "OPEN_KEY", token.openKey);
        Util.saveSharePersistent(context, "REFRESH_TOKEN", "");
        Util.saveSharePersistent(context, "NAME", s);
        Util.saveSharePersistent(context, "NICK", s);
        Util.saveSharePersistent(context, "CLIENT_ID", Util.getConfig().getProperty("APP_KEY"));
        Util.saveSharePersistent(context, "AUTHORIZETIME",
                String.valueOf(System.currentTimeMillis() / 1000));

        /* 在这里进行登录成功处理 */
        listener.onAuthorized(s);
      }
    };

    // register is called first so the listener is in place before auth starts.
    com.tencent.weibo.sdk.android.component.sso.AuthHelper.register(context, appid, app_secret, al);
    com.tencent.weibo.sdk.android.component.sso.AuthHelper.auth(activity, "");
  }

  ShareAgent.AuthCallback listener;

  @Override
  public void logout() {
    Util.clearSharePersistent((Context) activity);
  }

  @Override
  public boolean isAuthorized() {
    return !TextUtils.isEmpty(Util.getSharePersistent(activity, "ACCESS_TOKEN"));
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (0x54139402 == requestCode) {
      // Only a pending fallback login is answered; the stored token decides success, and clearing
      // the listener makes a second result a no-op.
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
    Intent intent = new Intent(activity, ReAddActivity.class);
    // Maps info.text to the content extra and info.description to pic_url.
    intent.putExtra("content", info.text);
    intent.putExtra("pic_url", info.description);
    activity.startActivity(intent);
  }

  @Override
  public String getPlatformName() {
    return Util.getSharePersistent(activity, "NAME");
  }
}
