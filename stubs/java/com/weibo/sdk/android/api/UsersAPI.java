/* Stand-in for the Sina Weibo SDK's users API (com.weibo.sdk.android.api.UsersAPI), answered by WeiboStandInService. */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboStandInService;
import com.weibo.sdk.android.net.RequestListener;

public class UsersAPI {
    private final Oauth2AccessToken token;

    public UsersAPI(Oauth2AccessToken token) {
        this.token = token;
    }

    /**
     * Answers before returning; the real SDK answers on a worker thread.
     */
    public void show(long uid, RequestListener listener) {
        try {
            listener.onComplete(WeiboStandInService.showUser(token, uid));
        } catch (WeiboException e) {
            listener.onError(e);
        }
    }
}
