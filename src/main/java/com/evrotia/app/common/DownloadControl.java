/*
 * Contract for starting and stopping the news download and reaching its service binder.
 */
package com.evrotia.app.common;

import com.evrotia.app.service.OfflineNewsService.DownloadBinder;

public interface DownloadControl
{
	public void startDownload();

	public DownloadBinder getDownloadService();

	public void stopDownload();
}
