/*
 * Abstract list screen that remembers where the reader was and links its sliding menu to a
 * background news download. The channel position is packed into one int, with the selected index
 * in the high bits and the title-bar scroll in the low 16 bits. That int is kept per activity
 * class in a static map on pause and in the saved-instance bundle, so a new instance of the same
 * screen resumes there. Downloads use a started and bound service whose binder is held statically;
 * with no binder, a broadcast receiver waits for the download-start broadcast and binds then.
 */
package com.evrotia.app.common;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;

import com.evrotia.app.entity.SettingsManager;
import com.evrotia.app.news.NewsListActivity_;
import com.evrotia.app.news.R;
import com.evrotia.app.service.OfflineNewsService.ChannelListener;
import com.evrotia.app.service.OfflineNewsService.DownloadBinder;
import com.evrotia.app.service.NewsDownloadService_;
import com.evrotia.app.view.ChannelTitleBar;
import com.evrotia.app.view.SidebarView;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

/**
 * 应用主界面,专门用来处理新闻列表的Activty
 * 
 */
public abstract class BaseListActivity extends BaseActivity implements DownloadControl, ListViewControl,
		ListPositionHolder, ListStateHost
{

	/**
	 * 新闻下载service连接服务
	 */
	private ServiceConnection serviceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			// Stores the binder in the static field shared by all list screens, so
			// attachDownloadListener now finds it non-null and installs the channel listener
			// instead of the receiver.
			downloadBinder = (DownloadBinder) service;
			attachDownloadListener();
		}

		@Override
		public void onServiceDisconnected(ComponentName className)
		{
		}
	};

	/**
	 * 下载新闻service的binder
	 */
	private static DownloadBinder downloadBinder;

	/**
	 * 新闻列表的缓存时间is 7200000 milliseconds.
	 */

	protected long cacheDurationMs = 2 * 60 * 60 * 1000;

	protected ChannelTitleBar titleBar;

	// 保存每个Activity类型最后浏览的栏目和位置
	private static final Map<Class<?>, Integer> lastReadPositions = new TreeMap<Class<?>, Integer>(
			new Comparator<Class<?>>()
			{
				@Override
				public int compare(Class<?> object1, Class<?> object2)
				{
					// Identical Class objects compare equal; for others with differing hash codes,
					// the package name plus class name decides the order, so getClass() lookups
					// find what an earlier instance of the same screen stored.
					if (object1 == object2)
					{
						return 0;
					}
					int result = object1.hashCode() - object2.hashCode();
					if (result != 0)
					{
						String s1 = object1.getPackage().getName() + "." + object1.getName();
						String s2 = object2.getPackage().getName() + "." + object2.getName();
						result = s1.compareTo(s2);
					}
					return result;
				}
			});

	private int savedPosition;

	private Parcelable listState;

	private SidebarView slidingMenu;

	@Override
	public boolean hasNoData()
	{
		return isEmpty();
	}

	@Override
	public void refresh()
	{
		onRetry();
	}

	@Override
	public DownloadControl getDownloadController()
	{
		return this;
	}

	public SidebarView getSlidingMenu()
	{
		return slidingMenu;
	}

	protected abstract AbsListView getListView();

	@Override
	public void restoreScroll()
	{
		titleBar.showMoreTips();
	}

	/**
	 * 关闭菜单
	 */
	@Override
	public void closeMenu()
	{
		slidingMenu.toggleMenu();
	}

	@Override
	public void setContentView(int layoutResID)
	{
		super.setContentView(layoutResID);
		titleBar = (ChannelTitleBar) findViewById(R.id.includeTitle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Black_NoTitleBar);
		getWindow().getAttributes().format = PixelFormat.RGBA_8888;
		// The static map is checked before the bundle, so the bundle value is used only when this
		// class has no entry yet, and it is then copied into the map.
		Integer position = lastReadPositions.get(getClass());
		if (position == null && savedInstanceState != null)
		{
			position = savedInstanceState.getInt("lastRead");
			lastReadPositions.put(getClass(), position);
		}
		// 记录上次阅读位置,用于恢复
		savedPosition = position == null ? 0 : position;
		// The menu is inflated without a parent and handed this screen as its DownloadControl.
		slidingMenu = (SidebarView) View.inflate(this, R.layout.main_sliding_menu, null);
		slidingMenu.setDownloadController(this);

		// 如果正在下载，绑定到下载service
		attachDownloadListener();

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		slidingMenu.refresh();
		// 恢复为之前的listview
		if (listState != null)
		{
			// listState is set only by onRestoreInstanceState or by an earlier onSaveInstanceState
			// of this instance, so a fresh screen skips the restore.
			getListView().onRestoreInstanceState(listState);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// 保存position位置
		if (titleBar != null)
		{
			saveScrollPosition();
			outState.putInt("lastRead", savedPosition);
		}
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listStates", listState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listStates");
	}

	/**
	 * 开启新闻下载的服务
	 */
	@Override
	public void startDownload()
	{
		Log.d("BaseListActivity", "start()");
		// 如果之前仍有下载服务就要先停止下载
		stopDownload();
		// 新闻下载时，不改变当前栏目
		if (titleBar != null)
		{
			// Scrolls the title bar to the offset held in savedPosition.
			titleBar.scrollTo(getScrollOffset(), 0);
		}

		// The service is both started, so it keeps running apart from this screen, and bound; the
		// connection callback then delivers the binder.
		Intent intent = new Intent(this, NewsDownloadService_.class);
		// 开启新闻下载service
		startService(intent);
		// 执行新闻绑定服务
		serviceBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * 得到新闻下载的service的binder
	 */
	@Override
	public DownloadBinder getDownloadService()
	{
		return downloadBinder;
	}

	/**
	 * 停止新闻下载
	 */
	@Override
	public void stopDownload()
	{
		// With no binder there is nothing to stop; if resetDownload or unbindService throws, the
		// error is only logged and the binder field stays set.
		if (downloadBinder != null)
		{
			try
			{
				downloadBinder.resetDownload();

				// 解除绑定
				this.unbindService(serviceConnection);
				serviceBound = false;
				downloadBinder = null;
			}
			catch (Exception e)
			{
				Log.e("stopDownloadService", e.toString());
			}
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// 保存上次阅读新闻的栏目和位置
		if (titleBar != null)
		{
			// Storing the packed value in the static map lets the next instance of this class
			// start at the same channel in onCreate.
			saveScrollPosition();
			lastReadPositions.put(getClass(), savedPosition);
		}

	}

	/**
	 * Saves current scroll position
	 */
	protected void saveScrollPosition()
	{
		// Example: index 3 and scroll 200 give (3 << 16) | 200 = 196808; getFirstIndex returns
		// 196808 >> 16 = 3 and getScrollOffset returns 196808 & 0xFFFF = 200. Only scroll values
		// from 0 to 65535 round-trip.
		savedPosition = (titleBar.getSelectedIndex() << 16) | titleBar.getChannelScrollX();
	}

	/**
	 * Gets first index item for scroll position.
	 *
	 * @return the first index item.
	 */
	@Override
	public int getFirstIndex()
	{
		return savedPosition >> 16;
	}

	/**
	 * Gets stored scroll position.
	 */
	@Override
	public int getScrollOffset()
	{
		return savedPosition & 0xFFFF;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		switch (keyCode)
		{
		case KeyEvent.KEYCODE_MENU:
			slidingMenu.toggleMenu();
			return true;
		case KeyEvent.KEYCODE_BACK:
			// 如果菜单已打开则关闭
			if (slidingMenu.isMenuOpen())
			{
				slidingMenu.toggleMenu();
			}
			else
			{
				// Back with the menu closed opens the main news list and finishes this screen,
				// which runs both BaseActivity navigation hooks.
				Intent i = new Intent(this, NewsListActivity_.class);
				startActivity(i);
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public long getCacheDuration(boolean isLoadMore)
	{
		// Load-more requests get -1 instead of the cache duration.
		return isLoadMore ? -1 : cacheDurationMs;
	}

	private BroadcastReceiver downloadReceiver;

	/**
	 * Whether this screen bound serviceConnection; the binder itself is shared by all list screens.
	 */
	private boolean serviceBound;

	@Override
	protected void onDestroy()
	{
		// The download keeps running as a started service; this screen only lets go of it.
		if (downloadReceiver != null)
		{
			unregisterReceiver(downloadReceiver);
		}
		// Unbinds only if this screen's own bind succeeded, since unbindService throws for a
		// connection that is not bound.
		if (serviceBound)
		{
			unbindService(serviceConnection);
		}
		super.onDestroy();
	}

	private void attachDownloadListener()
	{
		// 如果service存在，绑定监听，否则注册receiver
		if (downloadBinder == null)
		{
			registerDownloadReceiver();
		}
		else
		{
			// Installs a listener that refreshes this screen's menu progress whenever the service
			// reports a channel change.
			downloadBinder.setListener(new ChannelListener()
			{
				@Override
                public void onChannelChanged(String name)
                {
	                BaseListActivity.this.slidingMenu.refreshProgress();
                }
			});
		}

	}

	private void registerDownloadReceiver()
	{
		// Registers at most once per screen, and only when the settings allow downloading news.
		if (downloadReceiver == null	&& SettingsManager.getInstance(getApplicationContext()).shouldDownloadNews(getBaseContext()))
		{
			final Intent bindIntent = new Intent(this, NewsDownloadService_.class);
			downloadReceiver = new BroadcastReceiver()
			{
				@Override
                public void onReceive(Context context, Intent intent)
                {
	                // On the start broadcast, a screen with no shared binder yet binds and shows
	                // the menu's progress state; the connection callback then installs the channel
	                // listener.
	                if (downloadBinder == null)
					{
						serviceBound = bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
						slidingMenu.showProgressState();
					}
                }
			};
			IntentFilter filter = new IntentFilter("com.evrotia.app.service.download.start");
			registerReceiver(downloadReceiver, filter);
		}
	}

}
