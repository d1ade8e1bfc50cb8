/*
 * Stand-in for the Sina Weibo service behind the SDK (not the real service): one test account,
 * signed in by the stand-in client's WeiboSignInActivity. It issues tokens for that account, names
 * the account, and accepts the posts made with a token it issued, keeping them in `posts` where a
 * test can read them.
 */
package com.weibo.sdk.android;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public final class WeiboStandInService {
    public static final long TEST_UID = 1000001L;
    public static final String TEST_SCREEN_NAME = "测试账号";
    static final long TOKEN_LIFETIME_SECONDS = 30L * 24 * 3600;

    /** A post as the service keeps it. */
    public static final class Post {
        public final String status;
        public final String imageUrl;

        Post(String status, String imageUrl) {
            this.status = status;
            this.imageUrl = imageUrl;
        }
    }

    public static final List<Post> posts = new ArrayList<Post>();
    private static final Set<String> issuedTokens = new HashSet<String>();

    private WeiboStandInService() {
    }

    /** Signs the test account in: the values a sign-in answers with. */
    public static synchronized Bundle signIn() {
        String token = UUID.randomUUID().toString();
        issuedTokens.add(token);
        Bundle values = new Bundle();
        values.putString("uid", String.valueOf(TEST_UID));
        values.putString("access_token", token);
        values.putString("expires_in", String.valueOf(TOKEN_LIFETIME_SECONDS));
        return values;
    }

    /** The user's profile as JSON. */
    public static synchronized String showUser(Oauth2AccessToken token, long uid) throws WeiboException {
        check(token);
        if (uid != TEST_UID) {
            throw new WeiboException("User does not exists!");
        }
        return json("id", uid, "screen_name", TEST_SCREEN_NAME);
    }

    /** Keeps a post; imageUrl may be null. Answers the new status as JSON. */
    public static synchronized String post(Oauth2AccessToken token, String status, String imageUrl)
            throws WeiboException {
        check(token);
        if (status == null || status.isEmpty()) {
            throw new WeiboException("content is null!");
        }
        posts.add(new Post(status, imageUrl));
        return json("id", posts.size(), "text", status);
    }

    private static void check(Oauth2AccessToken token) throws WeiboException {
        if (!issuedTokens.contains(token.getToken()) || !token.isSessionValid()) {
            throw new WeiboException("invalid_access_token");
        }
    }

    private static String json(String k1, Object v1, String k2, Object v2) {
        try {
            return new JSONObject().put(k1, v1).put(k2, v2).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
