package com.evrotia.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarm of a live programme the user asked to be told of
 * (LiveNotifyHelper.ACTION_LIVE_PLAYING) and shows its notification.
 */
public class LivePlayingReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		LiveNotifyHelper.showLiveNotification(context, intent);
	}
}
