/*
 * Connects the share screen to Renren through its client object. The constructor initialises the
 * client once with the app's keys. authorize sets a login listener and then starts the login. The
 * client keeps the session, so isAuthorized, logout and getPlatformName simply ask it.
 */
package com.evrotia.app.share.renren;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evrotia.app.share.ShareAgent;
import com.renn.rennsdk.RennClient;

/** 人人网分享: signs in through the Renren client and shares the page's link with the text. */
public final class RennShareActivityAgent extends ShareAgent {
	private static final String APP_ID = "YOUR_RENREN_APP_ID";
	private static final String API_KEY = "YOUR_RENREN_API_KEY";
	private static final String SECRET_KEY = "YOUR_RENREN_SECRET_KEY";
	private final RennClient rennClient;

	private RennShareActivityAgent(Context context) {
		if (context instanceof Activity) {
			// Only an Activity context is kept for login; any other context leaves activity as the
			// base class set it.
			activity = (Activity) context;
		}
		rennClient = RennClient.getInstance(context);
		rennClient.init(APP_ID, API_KEY, SECRET_KEY);
	}

	public static RennShareActivityAgent create(Context context) {
		return new RennShareActivityAgent(context);
	}

	@Override
	public void authorize(final AuthCallback callback) {
		// The listener is set before each login, so the callback of the latest authorize call gets
		// the result.
		rennClient.setLoginListener(new RennClient.LoginListener() {
			@Override
			public void onLoginSuccess() {
				// Passes the user id from getPlatformName, which is empty if the client has none.
				callback.onAuthorized(getPlatformName());
			}

			@Override
			public void onLoginCanceled() {
				callback.onAuthError("");
			}
		});
		rennClient.login(activity);
	}

	@Override
	public void logout() {
		rennClient.logout();
	}

	@Override
	public boolean isAuthorized() {
		return rennClient.isLogin();
	}

	/** Signing in answers through the login listener, so no activity result is awaited. */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void sendShare(ShareInfo info, final ShareListener listener) {
		// subtitle is shared as the link and text as its message; the error code is dropped and
		// only the message reaches the listener.
		rennClient.shareUrl(info.subtitle, info.text, new RennClient.CallBack() {
			@Override
			public void onSuccess() {
				listener.onSuccess();
			}

			@Override
			public void onFailed(String errorCode, String errorMessage) {
				listener.onFailure(errorMessage);
			}
		});
	}

	@Override
	public String getPlatformName() {
		Long uid = rennClient.getUid();
		// A missing uid gives an empty string rather than "null".
		return uid == null ? "" : String.valueOf(uid);
	}
}
