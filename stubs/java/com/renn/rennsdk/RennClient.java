/*
 * Stand-in for the Renren SDK's client (com.renn.rennsdk.RennClient) and the service behind it
 * (not the real SDK or service): login() signs its one test account in at once and keeps the
 * session in the app's preferences; shareUrl() accepts a link share from a signed-in session and
 * keeps it in sharedUrls, where a test can read it.
 */
package com.renn.rennsdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RennClient {
    public interface LoginListener {
        void onLoginSuccess();

        void onLoginCanceled();
    }

    public interface CallBack {
        void onSuccess();

        void onFailed(String errorCode, String errorMessage);
    }

    public static final long TEST_UID = 200000001L;
    public static final List<Bundle> sharedUrls = new ArrayList<Bundle>();

    private final SharedPreferences session;
    private LoginListener loginListener;

    private RennClient(Context context) {
        session = context.getApplicationContext().getSharedPreferences("renn_sdk", Context.MODE_PRIVATE);
    }

    public static RennClient getInstance(Context context) {
        return new RennClient(context);
    }

    public void init(String appId, String apiKey, String secretKey) {
        session.edit().putString("appId", appId).commit();
    }

    public void setLoginListener(LoginListener listener) {
        loginListener = listener;
    }

    public void login(Activity activity) {
        session.edit().putLong("uid", TEST_UID).putString("token", UUID.randomUUID().toString()).commit();
        if (loginListener != null) {
            loginListener.onLoginSuccess();
        }
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(session.getString("token", null));
    }

    public void logout() {
        session.edit().remove("uid").remove("token").commit();
    }

    public Long getUid() {
        return isLogin() ? session.getLong("uid", 0) : null;
    }

    /** Shares the page at url with a comment. */
    public void shareUrl(String url, String comment, CallBack callBack) {
        if (!isLogin()) {
            callBack.onFailed("invalid_authorization", "未登录");
        } else if (TextUtils.isEmpty(url)) {
            callBack.onFailed("invalid_request", "url is null");
        } else {
            Bundle share = new Bundle();
            share.putString("url", url);
            share.putString("comment", comment);
            share.putLong("uid", getUid());
            sharedUrls.add(share);
            callBack.onSuccess();
        }
    }
}
