/* Stand-in for the Sina Weibo SDK's statuses API (com.weibo.sdk.android.api.StatusesAPI), answered by WeiboStandInService. */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboStandInService;
import com.weibo.sdk.android.net.RequestListener;

public class StatusesAPI {
    private final Oauth2AccessToken token;

    public StatusesAPI(Oauth2AccessToken token) {
        this.token = token;
    }

    /** Posts a status; lat and lon ("" for none) are not kept. */
    public void update(String content, String lat, String lon, RequestListener listener) {
        uploadUrlText(content, null, lat, lon, listener);
    }

    /** Posts a status with the picture at url. */
    public void uploadUrlText(String content, String url, String lat, String lon, RequestListener listener) {
        try {
            listener.onComplete(WeiboStandInService.post(token, content, url));
        } catch (WeiboException e) {
            listener.onError(e);
        }
    }
}
