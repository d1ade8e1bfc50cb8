/*
 * Schedules and shows reminders for live broadcasts stored in the database. updateSubscription
 * arms or cancels one alarm for a Live according to its ShouldNote flag, and scheduleAll re-arms
 * alarms for every flagged Live in start-time order. Each alarm is a broadcast PendingIntent with
 * action ACTION_LIVE_PLAYING whose request code is the live id cast to int, so subscribe and
 * unsubscribe build matching intents for the same Live. showLiveNotification takes a fired intent,
 * reads the saved extras back, posts a notification under the live id and then deletes that Live
 * row.
 */
package com.evrotia.app.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evrotia.app.common.LiveRoomLauncher;
import com.evrotia.app.common.NewsApplicationBase;
import com.evrotia.app.data.NotificationHelper;
import com.evrotia.app.db.DaoSession;
import com.evrotia.app.db.Live;
import com.evrotia.app.db.LiveDao;

import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;

public abstract class LiveNotifyHelper {
	static final String LOG_TAG = "LiveNotifyService";

	public static final String ACTION_LIVE_PLAYING = "com.evrotia.app.livePlaying";

	/**
	 * 1000 * 60 * 60 = 3,600,000 ms, the grace period after start time during which a reminder is
	 * still raised.
	 */
	private static final long MS_AN_HOUR = 1000 * 60 * 60;
	private static final String EXTRA_LIVE_ID = "liveId";
	private static final String EXTRA_LIVE_TITLE = "liveTitle";
	private static final String EXTRA_LIVE_HAS_AUDIO = "liveHasAudio";
	private static final String EXTRA_LIVE_TEMPLATE = "liveTemplate";
	private static final String EXTRA_LIVE_SN = "liveSn";
	private static final String EXTRA_LIVE_ANCHOR = "liveAnchor";

	public static void updateSubscription(
			Context context,
			Live live) {
		context = context.getApplicationContext();
		if(live.getShouldNote()) {
			subscribe(context, live);
		} else {
			unsubscribe(context, live);
		}
	}
	
	public static void scheduleAll(Context context) {
		context = context.getApplicationContext();
		// A failed query yields an empty list, so nothing gets scheduled.
		List<Live> lives = loadPendingLives(context);
		for(Live live : lives) {
			subscribe(context, live);
		}
	}

	private static List<Live> loadPendingLives(
			Context context) {
		List<Live> lives = null;
		try {
			DaoSession daoSession = NewsApplicationBase.getDaoSessionFrom(context);
			lives = daoSession.getLiveDao().queryBuilder()
					.where(LiveDao.Properties.ShouldNote.eq(true))
					.orderAsc(LiveDao.Properties.StartTime)
					.list();
		} catch (Exception e) {
			e.printStackTrace();
			ACRA.getErrorReporter().handleException(e);
			lives = new ArrayList<Live>(0);
		}
		return lives;
	}

	private static void deleteLive(Context context, long liveId) {
		try {
			DaoSession daoSession = NewsApplicationBase.getDaoSessionFrom(context);
			// The id comes from the int extra, so this row lookup matches the stored id only while
			// that id fits in an int; any exception is reported to ACRA and swallowed.
			Live live = daoSession.load(Live.class, liveId);
			daoSession.delete(live);
		} catch (Exception e) {
			e.printStackTrace();
			ACRA.getErrorReporter().handleException(e);
		}
	}

	private static void subscribe(
			Context context, 
			Live live) {
		Log.v(LOG_TAG, "subscribe live notify: liveId=" + live.getId());
		long now = System.currentTimeMillis();
		// Requires a non-null start time; a null here throws out of subscribe.
		long scheduleAt = live.getStartTime().getTime();

		// 直播有可能延时，所以超过开播时间1个小时以内的也算作已开播
		if(scheduleAt < now) {
			if(scheduleAt + MS_AN_HOUR < now) {
				// 开播已过一个小时以上
				return;				
			} else {
				// 立即提醒
				scheduleAt = now;
			}
		}
		PendingIntent pitent = createAlarmIntent(context, live);
		AlarmManager alarms = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// AlarmManager.set replaces an earlier alarm for an equal PendingIntent, so resubscribing
		// a Live moves its alarm instead of adding another.
		alarms.set(AlarmManager.RTC_WAKEUP, scheduleAt, pitent);
	}

	private static void unsubscribe(
			Context context, 
			Live live) {
		Log.v(LOG_TAG, "unsubscribe live notify: liveId=" + live.getId());
		// cancel matches by action, package and request code, so this freshly built PendingIntent
		// cancels the alarm set in subscribe; extras play no part in the match.
		PendingIntent pitent = createAlarmIntent(context, live);
		AlarmManager alarms = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarms.cancel(pitent);
	}
	
	private static PendingIntent createAlarmIntent(
			Context context, 
			Live live) {
		Intent intent = new Intent(ACTION_LIVE_PLAYING);
		intent.setPackage(context.getPackageName());
		
		// 使用int型ID，同时作为PendingIntent的请求码
		int liveId = (int)live.getId().longValue();
		intent.putExtra(EXTRA_LIVE_ID, liveId);
		intent.putExtra(EXTRA_LIVE_TITLE, live.getTitle());
		intent.putExtra(EXTRA_LIVE_HAS_AUDIO, live.getHasAudio());
		intent.putExtra(EXTRA_LIVE_TEMPLATE, live.getTemplateId());
		intent.putExtra(EXTRA_LIVE_ANCHOR, live.getAnchor());
		intent.putExtra(EXTRA_LIVE_SN, live.getPart());

		// FLAG_UPDATE_CURRENT overwrites the extras of an existing matching PendingIntent with
		// this Live's current values.
		return PendingIntent.getBroadcast(context, liveId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static void showLiveNotification(
			Context context,
			Intent intent) {
		context = context.getApplicationContext();

		// 读取提醒时保存的直播参数
		int liveId = intent.getIntExtra(EXTRA_LIVE_ID, 0);
		String title = intent.getStringExtra(EXTRA_LIVE_TITLE);
		boolean hasAudio = intent.getBooleanExtra(EXTRA_LIVE_HAS_AUDIO, false);
		int templateId = intent.getIntExtra(EXTRA_LIVE_TEMPLATE, 0);
		String sn = intent.getStringExtra(EXTRA_LIVE_SN);
		String anchor = intent.getStringExtra(EXTRA_LIVE_ANCHOR);
		
		Intent liveIntent = LiveRoomLauncher.buildRoomIntent(
				context, templateId, liveId, hasAudio, anchor, sn, false);
		
		Log.d(LOG_TAG, "notify: liveId=" + liveId);

		NotificationHelper.showNotification(
				context, liveId, 
				"正在直播: " + title, "正在直播", title, liveIntent);
		
		// Deleting the row after notifying keeps scheduleAll from re-arming a reminder that has
		// already fired.
		deleteLive(context, liveId);
	}
}
