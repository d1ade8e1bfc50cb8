/*
 * Stand-in for the Tencent Open SDK's entry point (com.tencent.tauth.Tencent): QQ sign-in and
 * sharing to Qzone, with the service behind them (not the real SDK or service). login() signs its
 * one test account in at once; shareToQzone() accepts a share from a signed-in session and keeps
 * its parameters in qzonePosts, where a test can read them.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class Tencent {
    public static final String TEST_OPENID = "TESTOPENID0001";
    static final long TOKEN_LIFETIME_SECONDS = 90L * 24 * 3600;
    public static final List<Bundle> qzonePosts = new ArrayList<Bundle>();
    private static final Set<String> issuedTokens = new HashSet<String>();

    private final String appId;
    private String openId;
    private String accessToken;
    private long expiresTime;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** Answers the listener with openid, access_token and expires_in (seconds). */
    public int login(Activity activity, String scope, IUiListener listener) {
        String token = UUID.randomUUID().toString();
        synchronized (issuedTokens) {
            issuedTokens.add(token);
        }
        setOpenId(TEST_OPENID);
        setAccessToken(token, String.valueOf(TOKEN_LIFETIME_SECONDS));
        try {
            listener.onComplete(new JSONObject().put("ret", 0).put("openid", TEST_OPENID)
                    .put("access_token", token).put("expires_in", TOKEN_LIFETIME_SECONDS));
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
        }
        return 0;
    }

    public void logout(Context context) {
        openId = null;
        accessToken = null;
        expiresTime = 0;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /** expiresIn: seconds from now. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public boolean isSessionValid() {
        synchronized (issuedTokens) {
            return openId != null && issuedTokens.contains(accessToken)
                    && System.currentTimeMillis() < expiresTime;
        }
    }

    /** params: "title", "targetUrl", "summary", "imageUrl" (a string list). */
    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        if (!isSessionValid()) {
            listener.onError(new UiError(100030, "未登录", null));
        } else if (params.getString("targetUrl") == null) {
            listener.onError(new UiError(-6, "targetUrl为必填项", null));
        } else {
            Bundle post = new Bundle(params);
            post.putString("appid", appId);
            post.putString("openid", openId);
            qzonePosts.add(post);
            listener.onComplete(new JSONObject());
        }
    }
}
