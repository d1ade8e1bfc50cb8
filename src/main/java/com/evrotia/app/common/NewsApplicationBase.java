/*
 * Application class that prepares process-wide services at startup and exposes the values it reads
 * through static getters. onCreate sets up settings and crash reporting and reads the version
 * name, device id and channel. It then opens the news database and its DaoSession and initializes
 * channels, ads, image URL selection and startup statistics. The static getters and
 * getDaoSessionFrom return null before onCreate has run.
 */
package com.evrotia.app.common;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;

import com.evrotia.app.adcache.AdManager;
import com.evrotia.app.db.DaoMaster;
import com.evrotia.app.db.DaoSession;
import com.evrotia.app.entity.SettingsManager;
import com.evrotia.app.news.R;
import com.evrotia.app.data.StatUtils;

import java.util.Scanner;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.annotation.ReportsCrashes;

/**
 * Crash reports carry only the listed fields, among them the stack trace, logcat, memory sizes and
 * custom data.
 */
@ReportsCrashes(formKey = "", formUri = "http://reports.example/news/report", customReportContent = {
		ReportField.APP_VERSION_CODE, ReportField.APP_VERSION_NAME,
		ReportField.FILE_PATH, ReportField.PHONE_MODEL, ReportField.BRAND,
		ReportField.PRODUCT, ReportField.ANDROID_VERSION,
		ReportField.TOTAL_MEM_SIZE, ReportField.AVAILABLE_MEM_SIZE,
		ReportField.STACK_TRACE, ReportField.DISPLAY,
		ReportField.USER_APP_START_DATE, ReportField.USER_CRASH_DATE,
		ReportField.LOGCAT, ReportField.INSTALLATION_ID,
		ReportField.ENVIRONMENT, ReportField.CUSTOM_DATA, })
public class NewsApplicationBase extends Application {
	/**
	 * 记录app版本名
	 */
	private static String appVersionName;

	/**
	 * 记录设备唯一标识符
	 */
	private static String deviceId;

	private static String appChannel;
	
	private DaoSession daoSession;

	public static DaoSession getDaoSessionFrom(final Context context) {
		// Works only when the app's Application object is this class or a subclass; otherwise the
		// cast throws.
		return ((NewsApplicationBase)context.getApplicationContext()).getSession();
	}
	
	public DaoSession getSession() {
		return daoSession;
	}

	@Override
	public void onCreate() {
		super.onCreate();
        SettingsManager.getInstance(this);
		ACRA.init(this);
		appVersionName = readVersionName(this);
		deviceId = readDeviceId(this);
		appChannel = readAppChannel(this);
		Resources re = getResources();
		Scanner scanner = new Scanner(re.openRawResource(R.raw.appconfig));

		// 取文件中以逗号分隔的第一项
		appChannel = scanner.useDelimiter(",").next();
		scanner.close();

		// Opens or creates the database named news and builds the session that getSession and
		// getDaoSessionFrom return.
		SQLiteDatabase db = new DaoMaster.DevOpenHelper(this, "news", null).getWritableDatabase();
		daoSession = new DaoMaster(db).newSession();
		ChannelList.init(this);

		AdManager.initialize(this);
		// ImageUrlHelper.init has to run before any image URL lookup, because it creates that
		// helper's image cache.
		ImageUrlHelper.init(this);
		StatUtils.trackStartUp(this);
	}

	@Override
	public void onTerminate() {
		StatUtils.trackTerminate();
		super.onTerminate();
	}

	private static String readAppChannel(final Context context) {
		Resources re = context.getResources();
		Scanner scanner = new Scanner(re.openRawResource(R.raw.appconfig));

		// 取文件中以逗号分隔的第一项
		String channel = scanner.useDelimiter(",").next();
		scanner.close();

		return channel;
	}

	/**
	 * 读取设备标识符
	 */
	private static String readDeviceId(final Context context) {
		return SettingsManager.getInstance(context).getDeviceId(context);
	}

	/**
	 * 读取app版本号
	 */
	private static String readVersionName(final Context context) {
		String versionName = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			versionName = packageInfo.versionName;
			if (versionName != null && versionName.length() > 0) {
				return versionName;
			} else {
				versionName = "";
			}
		} catch (Exception e) {
			// Any failure is reported to ACRA and an empty string is returned; a null or empty
			// version name also gives an empty string.
			ACRA.getErrorReporter().handleException(e);
		}
		return versionName;
	}

	/**
	 * 取得app的渠道
	 */
	public static String getAppChannel() {
		return appChannel;
	}

	/**
	 * 取得设备的唯一标识符 (named apart from Context.getDeviceId, which returns the virtual device id)
	 * 
	 * @return deviceId
	 */
	public static String getAppDeviceId() {
		return deviceId;
	}

	/**
	 * 取得app版本号
	 * 
	 * @return appVerstionName
	 */
	public static String getAppVersionName() {
		return appVersionName;
	}
}
