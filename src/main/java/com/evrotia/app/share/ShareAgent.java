/*
 * Base for per-platform share agents: a subclass supplies authorization, sending and
 * activity-result handling, and share() runs the common flow. If the agent is already authorized
 * it sends at once. Otherwise it authorizes first and sends from the auth callback. Results pass
 * through a wrapper that shows a toast on the protected activity before calling the caller's
 * listener.
 */
package com.evrotia.app.share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

public abstract class ShareAgent {
    /**
     * Carries one share. type picks a formatting scheme (1, 2 or 3), and ShareLauncher uses it to
     * rewrite text, title and footer in place.
     */
    public static class ShareInfo {
        public int type;
        public String title;
        public String subtitle;
        public String description;
        public String text;
        public String footer;
    }

    protected Activity activity;

    public interface ShareListener {
        /**
         * 成功时执行的回调。
         */
        void onSuccess();

        void onFailure(String message);
    }

    public interface AuthCallback {
        void onAuthorized(String token);

        void onAuthError(String message);
    }

    public abstract void authorize(final AuthCallback callback);

    public abstract void logout();

    public abstract boolean isAuthorized();

    public abstract void sendShare(final ShareInfo info,
            final ShareListener listener);

    public abstract void onActivityResult(int requestCode, int resultCode,
            Intent data);

    public void shareWithCallbacks(final ShareInfo info,
            final ShareListener listener) {
        final ShareAgent agent = this;
        // Wraps the caller's listener, which may be null. On failure the error is appended only
        // when it is non-empty: "timeout" gives 分享出错:timeout, while a null or empty error gives
        // just 分享出错.
        final ShareListener l = new ShareListener() {
            @Override
            public void onSuccess() {
                agent.showToast("分享成功");
                if (listener != null)
                    listener.onSuccess();
            }

            @Override
            public void onFailure(String error) {
                agent.showToast("分享出错" + (TextUtils.isEmpty(error) ? "" : ":" + error));
                Log.e("ShareAgent", "share failure: " + error);
                if (listener != null)
                    listener.onFailure(error);
            }
        };
        if (isAuthorized()) {
            sendShare(info, l);
        } else {
            // The token passed to onAuthorized is ignored. An auth error skips the toast and the
            // log and reaches only the caller's listener.
            this.authorize(new AuthCallback() {
                @Override
                public void onAuthorized(String action) {
                    agent.sendShare(info, l);
                }

                @Override
                public void onAuthError(String msg) {
                    if (listener != null)
                        listener.onFailure(msg);
                }
            });

        }
    }
    
    public String getPlatformName(){
    	return "";
    }
    
    public void share(final ShareInfo shareInfo, final ShareListener listener){
    	shareWithCallbacks(shareInfo, listener);
    }

    /**
     * Relies on the activity field, which subclasses must assign before any share callback fires.
     */
    public void showToast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }
}
