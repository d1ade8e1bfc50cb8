/*
 * Polls a push endpoint on a repeating alarm and turns each new message into a notification.
 * setupPushSettings arms the alarm when notifications are enabled and registers a listener that
 * starts or stops it whenever a daily-key preference changes. The alarm broadcasts the checknews
 * action, and each onStartCommand fetches one pipe-separated line and parses it into a PushInfo.
 * The message is dropped if its type|id is already stored under its alias tag in the "webapi"
 * preferences; otherwise its type picks a target activity and a notification is posted. Each
 * callback path ends with stopSelf(startId).
 */
package com.evrotia.app.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.evrotia.app.data.CombiningRequestBuilder;
import com.evrotia.app.data.NotificationHelper;
import com.evrotia.app.entity.ContextSettingsManager;
import com.evrotia.app.entity.SettingsManager;
import com.evrotia.app.news.CourierBrowserActivity_;
import com.evrotia.app.news.CourierContentActivity_;
import com.evrotia.app.news.PushListActivity_;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.acra.ACRA;

public class NewsPushService extends Service {
	/**
	 * parsePushInfo fills the fields, and buildIntent sets displayTitle, which showNotification
	 * reads, so buildIntent must run before showNotification.
	 */
	static class PushInfo {
		public int channelId;
		public String type;
		public String id;
		public String title;
		public String summary;
		public String url;
		public String source;
		
		/**
		 * Example: type "1" with id "42" is stored under key "newspush42" with value "1|42";
		 * because the key depends only on id, the same id arriving with another type counts as new
		 * and overwrites the stored value.
		 */
		public String getAliasTag() {
			return "newspush" + id;
		}
		
		public String getUniqueKey() {
			return type + "|" + id;
		}
		
		/**
		 * 通知中显示的标题
		 */
		public String displayTitle;
	}
	
	public static void setupPushSettings(Context context) {
		final Context root = context.getApplicationContext();
		final ContextSettingsManager setting = SettingsManager.getInstance(root);
		if(isPushEnabled(root)) {
			startAlarm(root);
		}

		setting.registerListener(new SharedPreferences.OnSharedPreferenceChangeListener() {

			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				// Only keys the settings manager treats as daily keys toggle the alarm; any other
				// preference change is ignored.
				if(!setting.isDailyKey(key)) {
					return;	
				}
				boolean curValue = setting.isNotifyEnabled();
				if(curValue) {
					startAlarm(root);
				} else {
					stopAlarm(root);
				}
			}
		});
	}
		
	public static void startAlarm(Context context) {
		Log.i("NewsPushService", "start alarm");

		AlarmManager alarms = (AlarmManager)context.getSystemService(ALARM_SERVICE);
		PendingIntent intent = createAlarmIntent(context);

		// A trigger time of 0 lies in the past, so the first check fires right away and then
		// repeats every 60000 ms.
		alarms.setRepeating(AlarmManager.RTC_WAKEUP, 0,
				60000L, intent);
	}

	public static void stopAlarm(Context context) {
		Log.i("NewsPushService", "stop alarm");

		AlarmManager alarms = (AlarmManager)context.getSystemService(ALARM_SERVICE);
		PendingIntent intent = createAlarmIntent(context);
		alarms.cancel(intent);
	}

	public static boolean isPushEnabled(Context context) {
		ContextSettingsManager setting = SettingsManager.getInstance(context);
		return setting.isNotifyEnabled();
	}

	/**
	 * Request code 0 and flags 0 give equal PendingIntents on every call, which lets stopAlarm
	 * cancel what startAlarm set.
	 */
	static PendingIntent createAlarmIntent(Context context) {
		Intent intent = new Intent("com.evrotia.app.checknews");		
		intent.setPackage(context.getPackageName());
		return PendingIntent.getBroadcast(context, 0, intent, 0);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		try {
			Log.v("NewsPushService", "onStartCommand: startId=" + startId);
			fetchPushInfo(startId);
		} catch(Exception e) {
			e.printStackTrace();
			stopSelf(startId);
		}

		// 0 is START_STICKY_COMPATIBILITY.
		return 0;
	}

	void fetchPushInfo(final int startId) {
		CombiningRequestBuilder aq = new CombiningRequestBuilder(NewsPushService.this);
		String url = "http://push.example/IReportList4.aspx";
		final Service service = this;
		final com.androidquery.callback.AjaxCallback<String> callback = new com.androidquery.callback.AjaxCallback<String>() {

			@Override
			public void callback(String url, String json, com.androidquery.callback.AjaxStatus status) {
				// An empty body stops this start id without parsing anything.
				if(TextUtils.isEmpty(json)) {
					stopSelf(startId);
					return;
				}
				try {
					PushInfo push = parsePushInfo(json);
					if(push == null) {
						Log.e("NewsPushService", "parse PushInfo error");
						return;
					}
					
					// getCachedValue returns "" for an unseen tag, so the first message for an id
					// never matches and is shown.
					if(push.getUniqueKey().equals(getCachedValue(service.getApplicationContext(), push.getAliasTag()))) {
						// 同sequence的消息忽略
						return;
					} else {
						saveCachedValue(service.getApplicationContext(), push.getAliasTag(), push.getUniqueKey());
					}
					
					Log.d("NewsPushService", "recv:" + json);
					Intent intent = buildIntent(push);
					if(intent != null) {
						showNotification(push, intent);
					} else {
						Log.e("NewsPushService", "create Intent error");
					}
				} catch (Exception e) {
					ACRA.getErrorReporter().handleException(e);
				} finally {
					// Runs even after the early returns inside the try block, so each parsed
					// response releases its start id.
					stopSelf(startId);
				}
			}

		};

		aq.load(url, String.class, callback);
	}
	
	Intent buildIntent(PushInfo push) {
		Intent intent = new Intent();

		String type = push.type;
		// Types 1 and 2 open the push list as "AM" or "PM", 3 and 4 open course content, 5 opens
		// the browser, and any other type yields null.
		if(type.equals("1")) {
			push.displayTitle = "早报 " + push.title;
			intent.putExtra("url", push.url);
			intent.putExtra("pushType", "AM");
			intent.setClass(this, PushListActivity_.class);
		} else if(type.equals("2")) {
			push.displayTitle = "晚报 " + push.title;
			intent.putExtra("url", push.url);
			intent.putExtra("pushType", "PM");
			intent.setClass(this, PushListActivity_.class);
		} else if(type.equals("3")) {
			push.displayTitle = "速递 " + push.title;
			final String channelIDPrefix = "t=";
			// Example: url "a?t=12&id=5" matches "t=12&" last, which strips to "12", giving
			// channelId 12; with no match the empty string makes parseInt throw, and the
			// callback's catch block reports it.
			String channelID = findLastMatch(push.url, channelIDPrefix + ".*?&")
					.replace(channelIDPrefix, "")
					.replace("&", "");
			intent.putExtra("channelId", Integer.parseInt(channelID));
			// The newsId extra carries the numeric message id parsed from the second field.
			intent.putExtra("newsId", push.channelId);
			intent.putExtra("channelName", "速递");
			intent.setClass(this, CourierContentActivity_.class);
		} else if(type.equals("4")) {
			push.displayTitle = push.title;
			intent.putExtra("channelId", 117);
			intent.putExtra("newsId", push.channelId);
			intent.setClass(this, CourierContentActivity_.class);
		} else if(type.equals("5")) {
			push.displayTitle = "专题 " + push.title;
			intent.putExtra("url", push.url);
			intent.putExtra("title", push.title);
			intent.setClass(this, CourierBrowserActivity_.class);
		} else {
			intent = null;
		}

		return intent;
	}

	void showNotification(PushInfo push, Intent intent) {
		// 类型0/1使用固定的通知ID
		int notificationId = "0".equals(push.type) || "1".equals(push.type) ? 
				1 : push.channelId;
		
		String displayDesc = push.summary;
		// Example: a 150-character summary becomes its first 97 characters plus "...", which is
		// 100 characters in total.
		if(displayDesc.length() > 100) {
			displayDesc = displayDesc.substring(0, 97) + "...";
		}
		
		String contentText = push.displayTitle + "\r\n" + displayDesc;
		String displayMsg = displayDesc + "  " + push.source;
		NotificationHelper.showNotification(this, notificationId, contentText, push.displayTitle, displayMsg, intent);
	}

	static PushInfo parsePushInfo(String push) {
		final String regex = "\\|";
		// String.split drops trailing empty fields, so "2|42|T|S|u|" yields 5 parts and source
		// falls back to "".
		String[] split = push.split(regex);
		if(split.length < 5) {
			Log.e("NewsPushService", "bad format(splitLen=" + split.length + "): " + push);
			return null;
		}

		PushInfo info = new PushInfo();
		info.type = split[0];
		info.id = split[1];		
		info.title = split[2];
		info.summary = split[3];
		info.url = split[4];
		info.source = split.length > 5 ? split[5] : "";
		// A non-numeric id throws NumberFormatException here, after the length check has already
		// passed.
		info.channelId = Integer.parseInt(split[1]);
		
		return info;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	static String getCachedValue(Context context, String key) {
		SharedPreferences SharedCache = context.getSharedPreferences("webapi", Context.MODE_PRIVATE);
		return SharedCache.getString(key, "");
	}

	static void saveCachedValue(Context context, String key, String newValue) {
		SharedPreferences SharedCache = context.getSharedPreferences("webapi", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor =  SharedCache.edit();
		editor.putString(key, newValue);
		// commit writes synchronously, so the stored key is in place before the notification is
		// shown.
		editor.commit();
	}
	
	/**
	 * Returns the last match in input, or "" when there is none.
	 */
	static String findLastMatch(String input, String regex){
		String result = "";
		Matcher m = Pattern.compile(regex).matcher(input);
		while(m.find()){
			result = m.group();
		}
		return result;
	}
}
