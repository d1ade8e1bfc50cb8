/* Stand-in for the Sina Weibo SDK's API callback (com.weibo.sdk.android.net.RequestListener). */
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

public interface RequestListener {
    /** response: the JSON answer. */
    void onComplete(String response);

    void onError(WeiboException e);
}
