/*
 * Asks a remote endpoint whether a newer app version exists, then either downloads the package
 * quietly or shows a system-alert dialog about it. The path depends on whether the check was
 * manual, whether a complete package is already on disk, and whether Wi-Fi is up. The first start
 * command builds the query URL and sends an asynchronous JSON request. Its callback fills
 * updateInfo, which every later step reads. It then routes to the automatic or manual handler. A
 * bound client can receive the outcome through the LocalBinder listener.
 */
package com.evrotia.app.service;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.evrotia.app.common.NetworkUtils;
import com.evrotia.app.common.NewsApplicationBase;
import com.evrotia.app.data.AppHelper;
import com.evrotia.app.entity.SettingsManager;
import com.evrotia.app.entity.UpdateInfo;
import com.evrotia.app.news.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.acra.ACRA;
import org.json.JSONObject;

public class UpdateService extends Service {

	/**
	 * Stays null until a bound client registers through LocalBinder, and notifyListener does
	 * nothing while it is null.
	 */
	private OnCheckFinishListener finishListener;
	/**
	 * Only the first start command that gets through requestVersionInfo sends a request; later
	 * starts only refresh manualCheck.
	 */
	private boolean started = false;
	/**
	 * Set from the "isManual" extra; it changes the ignore rule and the result routing.
	 */
	private boolean manualCheck = false;

	private SettingsManager settings;
	private UpdateInfo updateInfo;
	private AQuery requester;

	/**
	 * Opened lazily by getConnection and shared by the size check and the download; onDestroy
	 * disconnects it.
	 */
	private HttpURLConnection connection;
	/**
	 * Assigned together with connection, and downloadApk reads it after calling getConnection.
	 */
	private URL downloadUrl;

	@Override
	public void onCreate() {
		settings = SettingsManager.getInstance(getApplicationContext());
		requester = new AQuery(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		try {
			if (!started) {
				requestVersionInfo(intent);
				// Set only after the request call returns, so if building the URL throws, the next
				// start command tries again.
				started = true;
			}

			readManualFlag(intent);
		} catch (Exception e) {
			ACRA.getErrorReporter().handleException(e);
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (connection != null) {
			connection.disconnect();
		}
	}

	private void requestVersionInfo(Intent intent) throws IOException {

		String url = buildCheckUrl(intent);

		// Replaces the AQuery made in onCreate with a fresh one bound to this service.
		requester = new AQuery(UpdateService.this);

		requester.ajax(
				url, JSONObject.class,
				new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject jsonData,
							AjaxStatus status) {

						// 检查版本失败 (an empty answer, not JSON, means no newer version)
						if (jsonData == null) {
							// A null result counts as an error unless the status is
							// TRANSFORM_ERROR, so a reply that can't be parsed as JSON means "no
							// newer version" rather than a failure.
							notifyListener(false, status.getCode() != AjaxStatus.TRANSFORM_ERROR);
							stopSelf();
						} else {
							try {
								updateInfo = new UpdateInfo(jsonData);
								// An ignored version stops the service without notifying the
								// listener.
								if (isIgnoredVersion()) {
									stopSelf();
								} else {
									notifyCheckResult();
								}

							} catch (Exception e) {
								ACRA.getErrorReporter().handleException(e);
								// A response that fails to parse into UpdateInfo is reported as an
								// error with no new version.
								notifyListener(false, true);
								stopSelf();
							}
						}

					}
				});
	}

	private void readManualFlag(Intent intent) {
		if (intent != null) {
			manualCheck = intent.getBooleanExtra("isManual", false);
		}
	}

	private boolean isIgnoredVersion() {
		// 手动更新不忽略此版本
		if (manualCheck) {
			return false;
		}

		// An empty stored version means nothing is ignored; otherwise the match must be exact
		// string equality.
		String ignoreVersion = settings.getVersion();
		if (TextUtils.isEmpty(ignoreVersion)) {
			return false;
		}
		return updateInfo.getVersion().equals(ignoreVersion);
	}

	private String buildCheckUrl(Intent intent) throws IOException {
		// The five placeholders are filled in order with version name, device id, channel, screen
		// extra and the fg string resource.
		String url = "https://update.example/Interface/IVersion.ashx?v=%s&imei=%s&fid=%s&screen=%s&fg=%s";

		String screen = getScreenExtra(intent);
		String versin = AppHelper.getVersionName(UpdateService.this);
		String fg = getFgString();
		String imei = settings.getDeviceId(getBaseContext());

		NewsApplicationBase appContext = (NewsApplicationBase) getApplicationContext();

		String marketId = NewsApplicationBase.getAppChannel();
		return String.format(url, versin, imei, marketId, screen, fg);
	}

	/*
	 * 弹出对话框显示有新版本
	 */
	void showUpdateDialog(final boolean isDownloaded) {
		// isDownloaded decides what the downloadLocal button does: true installs the local file,
		// false opens the update URL in a viewer.
		final Dialog dialog = new Dialog(this);

		dialog.setContentView(R.layout.version_check);
		dialog.setTitle("发现新版本:" + updateInfo.getVersion());

		TextView contentText = (TextView) dialog.findViewById(R.id.content);
		contentText.setText(updateInfo.getDescription());

		// When the update is not enabled, the cancel button is hidden, but download and ignore
		// stay available.
		if (!updateInfo.isEnabled()) {
			dialog.findViewById(R.id.cancel).setVisibility(View.INVISIBLE);
		}

		dialog.findViewById(R.id.download).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openMarket();
						dismissAndStop(dialog);
					}
				});

		dialog.findViewById(R.id.downloadLocal).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// Installing stops the service, while opening the URL only dismisses
							// the dialog and leaves the service running.
							if (isDownloaded) {
								installApk();
								dismissAndStop(dialog);
								return;
							} else {
								openDownloadUrl();
							}
						} catch (NameNotFoundException e) {
							ACRA.getErrorReporter().handleException(e);
						}
						dialog.dismiss();
					}
				});

		dialog.findViewById(R.id.cancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dismissAndStop(dialog);
					}
				});

		dialog.findViewById(R.id.ignore).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Storing this version makes later automatic checks skip it through
						// isIgnoredVersion; manual checks still show it.
						settings.setVersion(updateInfo.getVersion());
						dismissAndStop(dialog);
					}
				});

		// A system-alert window type lets a Service, which has no activity window, show the
		// dialog.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}

	private void openDownloadUrl() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(updateInfo.getUrl()));
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}

	private void dismissAndStop(Dialog dialog) {
		dialog.dismiss();
		stopSelf();
	}

	private void installApk() throws NameNotFoundException {
		File f = new File(getDownloadPath());
		// Installs only when the archive is for this package and signed like the installed app;
		// otherwise the file is deleted, so a later check downloads it again.
		if (!hasOwnSignature(f)) {
			f.delete();
			return;
		}
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(
				Uri.fromFile(f), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	private boolean hasOwnSignature(File apk) throws NameNotFoundException {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(
				apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		// getPackageArchiveInfo returns null for a file that can't be parsed as a package.
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		PackageInfo installed = pm.getPackageInfo(getPackageName(),
				PackageManager.GET_SIGNATURES);
		Signature[] own = installed.signatures;
		// Arrays.equals compares the signatures element by element in order, so both the set and
		// its order must match.
		return own != null && own.length > 0
				&& Arrays.equals(own, archive.signatures);
	}

	void notifyCheckResult() {

		if (!manualCheck) {
			handleAutoCheck();
		} else {
			handleManualCheck();
		}
	}

	private void handleAutoCheck() {
		try {
			// 检查是否已下载, 如果已下载, 根据得到新版本信息弹出对话框
			if (isApkDownloaded()) {
				showUpdateDialog(true);

			} else if (hasNetwork()) {
				// 如果没有下载, 检查是否有网络, 如果有网络则启动后台下载
				downloadApk();
			} else {
				// 如果没有网络也没有下载, 则什么都不做
				stopSelf();
			}
		} catch (Exception e) {
			ACRA.getErrorReporter().handleException(e);
		}
	}

	private void handleManualCheck() {
		try {
			// 检查是否已下载, 如果已下载根据得到新版本信息弹出对话框
			if (isApkDownloaded()) {
				showUpdateDialog(true);
				// Manual checks always report a new version, showing a non-download dialog when
				// offline.
				notifyListener(true, false);

			} else if (!hasNetwork()) {
				// 如果没有下载, 检
				// 查是否有网络,
				// 如果没有网络,则把新版本信息弹出对话框, 但是表现为非下载的对话框
				showUpdateDialog(false);
				notifyListener(true, false);

			} else {
				// The download runs to completion before the dialog, so the dialog offers install
				// only on success.
				boolean downloaded = downloadApk();
				if (downloaded) {
					showUpdateDialog(true);
				}

				// 下载失败也要通知监听器
				notifyListener(true, !downloaded);
			}
		} catch (Exception e) {
			ACRA.getErrorReporter().handleException(e);
		}
	}

	private boolean hasNetwork() {
		// Only a Wi-Fi connection counts as network here.
		return NetworkUtils.isWifiConnected(getBaseContext());
	}

	private void notifyListener(boolean hasNew, boolean isError) {
		if (finishListener != null) {
			finishListener.onCheckFinished(hasNew, isError);
		}
	}

	/*
	 * 通过版本文件大小判断是否已下载
	 */
	private boolean isApkDownloaded() throws NameNotFoundException, IOException {
		String fileName = getDownloadPath();
		File localFile = new File(fileName);
		if (localFile.exists()) {
			// 如果本地存在apk文件,则判断此apk文件是否已下载
			HttpURLConnection conn = getConnection();
			// The download counts as complete only when the local size equals the server's
			// Content-Length. A 3 MB partial file against a 5 MB remote gives false and a fresh
			// download. An unknown length (-1) never matches.
			int remoteApkSize = conn.getContentLength();
			return remoteApkSize == localFile.length();
		} else {
			return false;
		}
	}

	private HttpURLConnection getConnection() throws IOException {
		// The first call opens and connects; later calls return the same connection, even after it
		// has been used.
		if (connection == null) {
			downloadUrl = new URL(updateInfo.getUrl());
			connection = (HttpURLConnection) downloadUrl.openConnection();
			connection.connect();
			return connection;
		} else {
			return connection;
		}
	}

	private boolean downloadApk() {
		InputStream input = null;
		OutputStream output = null;

		try {
			String fileName = getDownloadPath();
			// Called for its side effect of setting downloadUrl; the bytes come from a separate
			// stream opened on that URL.
			getConnection();
			// input stream to read file - with 8k buffer
			input = new BufferedInputStream(downloadUrl.openStream());

			// Output stream to write file
			output = new FileOutputStream(fileName);

			// Copies in 1024-byte chunks until read returns -1 at end of stream.
			byte data[] = new byte[1024];

			int count;
			while ((count = input.read(data)) != -1) {
				// writing data to file
				output.write(data, 0, count);
			}

			// Reached only after the whole stream is copied; any exception is sent to ACRA and the
			// method returns false.
			return true;

		} catch (Exception e) {
			ACRA.getErrorReporter().handleException(e);

		} finally {
			// The service is stopped whether the download succeeds or fails, before the streams
			// are closed.
			stopSelf();
			try {
				if (output != null) {
					output.flush();
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	/**
	 * The file goes under a "download" directory in external storage; mkdir creates only that last
	 * level.
	 */
	private String getDownloadPath() throws NameNotFoundException {
		File sdCard = Environment.getExternalStorageDirectory();
		File dir = new File(sdCard, "/download");
		if (!dir.exists()) {
			dir.mkdir();
		}

		return dir.getAbsolutePath() + "/" + getFileName(updateInfo.getUrl());
	}

	private String getFileName(String input) {
		return input.substring(input.lastIndexOf('/') + 1, input.length());
	}

	private String getScreenExtra(Intent intent) {
		if (intent == null) {
			return "";
		}

		String screen = intent.getStringExtra("Screen");
		// A missing or empty "Screen" extra becomes an empty query value.
		return TextUtils.isEmpty(screen) ? "" : screen;
	}

	private void openMarket() {

		String myPName = AppHelper.getPackageName(this);
		// Uses the market: scheme when some installed activity resolves it, and falls back to the
		// web store page otherwise.
		if (isMarketAvailable(myPName)) {

			// open Android Market
			Uri marketUrl = Uri.parse("market://details?id=" + myPName);
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUrl);
			marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(marketIntent);
		} else {
			Uri marketUrl = Uri.parse("http://play.google.com/store/apps/details?id="
							+ myPName);
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUrl);
			marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(marketIntent);
		}
	}

	private boolean isMarketAvailable(String appPackageName) {
		boolean available = false;
		Uri marketUrl = Uri.parse("market://details?id=" + appPackageName);
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUrl);

		// Find the Google Play app
		Context ctx = getApplicationContext();
		PackageManager pm = ctx.getPackageManager();
		// Any resolved activity at all counts as a market being available.
		List<ResolveInfo> listAvail = pm.queryIntentActivities(marketIntent, 0);
		if (listAvail != null && listAvail.size() > 0) {
			available = true;
		}

		return available;
	}

	private String getFgString() {
		return getResources().getString(R.string.fg);
	}

	private LocalBinder binder = new LocalBinder();

	/**
	 * Lets a bound client register the listener that receives check results.
	 */
	public class LocalBinder extends Binder {

		public void setOnFinishCheckListener(OnCheckFinishListener listener) {
			finishListener = listener;
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}

	/**
	 * hasNewVersion is true only on the manual paths; hasError reports a failed request, a failed
	 * parse or a failed manual download.
	 */
	public interface OnCheckFinishListener {
		void onCheckFinished(boolean hasNewVersion, boolean hasError);
	}
}
