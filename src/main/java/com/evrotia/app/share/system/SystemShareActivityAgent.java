package com.evrotia.app.share.system;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evrotia.app.share.ShareAgent;

/** 其他: shares through Android's own send intent, so there is no account to sign in. */
public final class SystemShareActivityAgent extends ShareAgent {

	private SystemShareActivityAgent(Context context) {
		if (context instanceof Activity) {
			activity = (Activity) context;
		}
	}

	public static SystemShareActivityAgent create(Context context) {
		return new SystemShareActivityAgent(context);
	}

	@Override
	public void authorize(AuthCallback callback) {
		if (callback != null) callback.onAuthorized("");
	}

	@Override
	public void logout() {
	}

	@Override
	public boolean isAuthorized() {
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Sends the text, with the link added when it lacks it. The chosen app does the sharing and
	 * reports nothing back, so the listener is not called.
	 */
	@Override
	public void sendShare(ShareInfo info, ShareListener listener) {
		String text = info.text == null ? info.title : info.text;
		if (info.subtitle != null && !text.contains(info.subtitle)) {
			text = text + " " + info.subtitle;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, info.title);
		send.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(send, "分享到"));
	}
}
