/*
 * Runnable that opens the start-up pages through PageManager: the bookshelf and main requests, a
 * background login, and a version request. The order of the first two depends on the local book
 * store: with no stored books the bookshelf request is opened first, otherwise the main request.
 * The login runs only when the network type is not -1 and the user id is not empty. imgVersion
 * must not be null.
 */
package com.jb.ggbook.ui.component;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import com.jb.ggbook.settings.SettingsStore;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.PageManager;
import com.jb.ggbook.ui.task.UrlHelper;
import com.jb.net.NetRequest;
import com.jb.net.NetTaskManager;
import com.jb.bookdb.BookStore;

/**
 * 加载界面的任务
 *
 */
class PageLoadTask implements Runnable {

	final StartPageView view;
	final String imgVersion;

	PageLoadTask(StartPageView view, String imgVersion) {
		this.view = view;
		this.imgVersion = imgVersion;
	}

	@Override
	public void run() {
		NetRequest bookshelfRequest = UrlHelper.createHttpRequest(4444);
		NetRequest mainRequest = UrlHelper.createHttpRequest(4460);
		List booksList = BookStore.getInstance().getAllBooks();
		if (null == booksList || 0 == booksList.size()) {
			PageManager.getInstance().open(bookshelfRequest);
			PageManager.getInstance().open(mainRequest);
		} else {
			PageManager.getInstance().open(mainRequest);
			PageManager.getInstance().open(bookshelfRequest);
		}
		if (-1 != NetTaskManager.getNetworkType() && !ReaderSettings.userId.equals("")) {
			UrlHelper.runInBackground(UrlHelper.buildLoginUrl(2, 1));
		}
		NetRequest version = UrlHelper.createHttpRequest(-1);
		SettingsStore.getInstance().setNetType(NetTaskManager.getNetworkType());
		// A non-empty imgVersion is sent as the imgversion parameter; an empty one sends the
		// version request with no parameters.
		if (0 != this.imgVersion.length()) {
			List params = new ArrayList();
			params.add(new BasicNameValuePair("imgversion", this.imgVersion));
			version.setParams(params);
		}
		PageManager.getInstance().open(version);
	}
}
