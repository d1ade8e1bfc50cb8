/*
 * Two connectivity checks through ConnectivityManager: whether Wi-Fi is connected, and whether the
 * active network is available.
 */
package com.evrotia.app.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils 
{
	public static boolean isWifiConnected(Context context)
	{
		final ConnectivityManager connectivity = (ConnectivityManager) 
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the Wi-Fi network is inspected, so a connected mobile network still returns false.
		NetworkInfo info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}
	
	/**
	 * 判断网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context)
	{
		boolean isNetworkAvailable = false;
		// A null context or no active network returns false instead of throwing.
		if (context != null)
		{
			// 得到连接管理器对象
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// 得到网络连接信息
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null)
			{
				isNetworkAvailable = mNetworkInfo.isAvailable();
			}
		}
		return isNetworkAvailable;
	}

}
