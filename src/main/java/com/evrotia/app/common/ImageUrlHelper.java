/*
 * Chooses which size of a news image to request from the screen's short side, a cached
 * network-speed flag and what the image cache already holds. init must run before either URL
 * method, because it creates the shared image cache. The network state is re-read at most once
 * every 10 seconds.
 */
package com.evrotia.app.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.evrotia.app.data.CombiningRequestBuilder;

/**
 * 新闻图片
 * 
 */
public final class ImageUrlHelper {

	private static boolean isLargeScreen = false;
	private static boolean isFastNetwork = false;

	private static long lastNetworkCheck = 0L;

	private static CombiningRequestBuilder imageCache;

	public static void init(final Context context) {
		// Uses the shorter side so orientation doesn't matter: 1280x720 and 720x1280 both give
		// 720, which counts as large.
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// using heightPixels as device height depends on screen orientation
		int height = metrics.heightPixels > metrics.widthPixels ? metrics.widthPixels
				: metrics.heightPixels;

		// 判断屏幕分辨率， 短边大于等于720 一般为720P的屏才加载大图
		isLargeScreen = height >= 720;
		imageCache = new CombiningRequestBuilder(context);
	}

	private static void refreshNetworkState(final Context context) {
		final long currentTime = System.currentTimeMillis();

		if (currentTime - lastNetworkCheck >= 10000) {
			updateNetworkState(context, currentTime);
		}
	}

	private static synchronized void updateNetworkState(final Context context,
			final long currentTime) {
		// Checked again under the lock so threads that passed the unsynchronized test together
		// refresh only once.
		if (currentTime - lastNetworkCheck >= 10000) {
			lastNetworkCheck = currentTime;
			ConnectivityManager connManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Wi-Fi counts as fast; on mobile only GPRS, CDMA and EDGE count as slow, and any
			// other or missing network is slow.
			if (info != null && info.isConnected()) {
				isFastNetwork = true;
				return;
			}

			info = connManager.getActiveNetworkInfo();
			if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
				int networkType = info.getSubtype();
				isFastNetwork = networkType != TelephonyManager.NETWORK_TYPE_GPRS && // 移动联通2G
						networkType != TelephonyManager.NETWORK_TYPE_CDMA && // 电信2G
						networkType != TelephonyManager.NETWORK_TYPE_EDGE; // 移动2G
			} else {
				isFastNetwork = false;
			}

		}
	}

	private static String stripSizeSuffix(String url) {
		// Removes the first underscore, three or more digits and .jpg, so pic_480.jpg becomes pic
		// and any size suffix can be appended.
		return url.replaceFirst("_\\d{3,}\\.jpg", "");
	}

	public static String getImageUrl(final Context context, String url) {
		if (url == null) {
			return url;
		}

		refreshNetworkState(context);

		final String base = stripSizeSuffix(url);

		// 先求有没缓存过大图
		// 再看有没缓存过中图，避免有图不显示
		// 最后根据网络情况，决定用中图还是小图，确保速度
		
		url = base + "_968.jpg";
		if (imageCache.getCachedImage(url) != null) {
			return url;
		}
		
		url = base + "_480.jpg";
		if (imageCache.getCachedImage(url) != null) {
			return url;
		}
		
		// With neither the large nor the medium image cached, fast networks get the _480 URL still
		// held in url and slow ones get _307.
		return isFastNetwork ? url : base + "_307.jpg";
	}

	public static String getLargeImageUrl(String url) {
		if (url == null) {
			return url;
		}

		final String base = stripSizeSuffix(url);

		url = base + "_968.jpg";
		// 优先取大图，避免有图不显示
		if (imageCache.getCachedImage(url) != null) {
			return url;
		}
		// 再根据分辨率判断
		return isLargeScreen ? url : base + "_480.jpg";
	}

}
