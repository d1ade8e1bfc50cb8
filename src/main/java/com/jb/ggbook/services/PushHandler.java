/*
 * Handler running on the looper passed in by MessagePushService; for any message it posts a fixed
 * new-books notification whose tap sends a broadcast carrying a message id and url extra.
 */
package com.jb.ggbook.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jb.ggbook.mini.tool.R;

final class PushHandler extends Handler {
	final MessagePushService service;

	public PushHandler(MessagePushService messagepushservice, Looper looper) {
		super(looper);
		this.service = messagepushservice;
	}

	public void handleMessage(Message message) {
		Notification notification = new Notification(R.drawable.icon, "新书上架", System.currentTimeMillis());
		Intent intent = new Intent("android.intent.jb.ggbook.notification");
		intent.putExtra("msgid", (new StringBuilder()).append(123).append("").toString());
		intent.putExtra("msgurl", "url = local");
		// 0x8000000 is PendingIntent.FLAG_UPDATE_CURRENT, so an existing matching pending intent
		// gets these extras.
		PendingIntent pendingintent = PendingIntent.getBroadcast(service, 0, intent, 0x8000000);
		// The notify call below reuses id 123, so each message replaces the previous notification
		// instead of adding another.
		notification.setLatestEventInfo(service, "新书上架", "《都破苍》16本新书上架", pendingintent);
		((NotificationManager) service.getSystemService("notification")).notify(123, notification);
	}
}
