/*
 * Posts a status-bar notification that opens the given intent when tapped and clears itself once
 * tapped. Below Jelly Bean it uses the old Notification constructor; from API 16 it goes through
 * Notification.Builder with big-text style. Whether default sound, vibration and lights are added
 * depends on the vibrate setting.
 */
package com.evrotia.app.data;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.evrotia.app.entity.ContextSettingsManager;
import com.evrotia.app.entity.SettingsManager;
import com.evrotia.app.news.R;

public abstract class NotificationHelper {

    public static void showNotification(Context context, int id, String ticker, String title, String text, Intent intent) {
        long when = System.currentTimeMillis();
        // With id as the request code, FLAG_CANCEL_CURRENT cancels a matching earlier
        // PendingIntent so the new intent's extras are used; notify with the same id then replaces
        // the shown notification.
        int flags = PendingIntent.FLAG_CANCEL_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, flags);
        Notification notification;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            notification = new Notification(R.drawable.icon, ticker, when);
            notification.setLatestEventInfo(context, title, text, pendingIntent);
            notification.flags = Notification.FLAG_AUTO_CANCEL;
        } else {
            notification = buildNotification(context, ticker, title, text, pendingIntent);
        }

        // isNotificationAllowed is false when the vibrate setting is on, and only then does the
        // notification get DEFAULT_ALL, meaning sound, vibration and lights.
        if (!isNotificationAllowed(context)) {
            notification.defaults = Notification.DEFAULT_ALL;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, notification);
    }

    @TargetApi(16)
    private static Notification buildNotification(Context context, String ticker, String title, String text, PendingIntent pendingIntent) {
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.icon)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setAutoCancel(true);
        // BigTextStyle shows the full text when the notification is expanded; build() returns the
        // styled notification.
        return new Notification.BigTextStyle(builder).bigText(text).build();
    }

    public static boolean isNotificationAllowed(Context context) {
        ContextSettingsManager setting = SettingsManager.getInstance(context.getApplicationContext());
        return !setting.isVibrate();
    }
}
