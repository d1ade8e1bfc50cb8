package com.evrotia.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the push alarm ("com.evrotia.app.checknews", set by NewsPushService.startAlarm) and has
 * NewsPushService fetch the newest report.
 */
public class PushCheckReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, NewsPushService.class));
	}
}
