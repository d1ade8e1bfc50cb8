/* Stand-in for the Sina Weibo SDK's sign-in callback (com.weibo.sdk.android.WeiboAuthListener). */
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {
    /** values: "uid", "access_token", "expires_in" (seconds). */
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onError(WeiboDialogError e);

    void onCancel();
}
