/*
 * Shows a start screen and runs the app's startup. The constructor sets up networking and the
 * cover directory, inflates the layout, restores the stored ggNum and opens a request carrying
 * imei and mac. When the page reports loaded, onLoadedNotify calls start, which runs initBook on a
 * new thread. That thread opens the database, loads settings, migrates data when
 * ReaderSettings.needMigration is set, and hands menu setup and page loading back to the UI
 * thread.
 */
package com.jb.ggbook.ui.component;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.entities.ReportClient;
import com.jb.bookdb.store.DatabaseManager;
import com.jb.bookdb.store.ImageCache;
import com.jb.ggbook.cache.LocalCache;
import com.jb.ggbook.cache.download.DownloadManager;
import com.jb.ggbook.image.download.ImageDownloadManager;
import com.jb.ggbook.config.ConfigNotifier;
import com.jb.ggbook.sync.DataMigrator;
import com.jb.ggbook.settings.SettingsStore;
import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.mini.UserInfoStore;
import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.mini.view.ReadMenuViewLite;
import com.jb.ggbook.ui.PageManager;
import com.jb.ggbook.ui.ReaderHost;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.task.BasePage;
import com.jb.ggbook.ui.task.UrlHelper;
import com.jb.net.NetRequest;
import com.jb.net.NetTaskManager;
import com.jb.viewlib.PopupLayout;

/**
 * 进入畅读页面
 */
public class StartPageView extends LinearLayout implements ComponentCallback,
		Runnable {

	private BasePage mController;

	private long sleepTime = 1000;
	
	Context context;

	/**
	 * 构造函数
	 */
	public StartPageView(Context context, BasePage controller) {
		super(context);
		mController = controller;
		this.context = context;
		// The constructor's context must be an Activity, since getContext() is cast to one here.
		NetTaskManager.getInstance().init((Activity)getContext()); 
		ImageCache.imageDir = Environment.getExternalStorageDirectory()+"/Goukan/NetRead/covers/";	
		LayoutInflater.from(context).inflate(R.layout.startpage_layout, this);

		new ReportClient(GGBookMini.getInstance(),1);
		
		UserInfoStore userInfoStore = new UserInfoStore(getContext());
		// The stored ggNum replaces ReaderSettings.ggNum only when it is non-null and non-empty.
		if (userInfoStore.getGgNum() != null
				&& userInfoStore.getGgNum().length() > 0) {
			ReaderSettings.ggNum = userInfoStore.getGgNum();
		}
		
		String mac = SettingsStore.getMacAddress();
		String imei = SettingsStore.getImei();
	
		// imei and mac are added as query parameters to the request's own URL before PageManager
		// opens it.
		NetRequest request =  UrlHelper.createHttpRequest(4476);
		String reurl = UrlHelper.putQueryParam(request.getUrl(), "imei",
				(Object) imei);
		
		// 添加mac参数
		reurl = UrlHelper.putQueryParam(reurl, "mac", (Object) mac);
		request.setUrl(reurl);
		PageManager.getInstance().open(request);
		if (ReaderSettings.needMigration) {
			
		}
	}


	private void initBook()  {
		try {
			initStep1();
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	/**
	 * Runs on the thread from start(). Scaling, the database and settings are initialised first.
	 * When migration is flagged, data is then migrated and the image lists, bookmark cache, image
	 * downloads and one local cache entry are cleared.
	 */
	private void initStep1() {
		ReaderHost host = mController.getHost();
		Activity activity = host.getActivity();
		Resources res = activity.getResources();
		
		DisplayScaler.initScale(activity);
		DatabaseManager.getInstance(activity).open();
		SettingsStore.getInstance().init();
		
		if (ReaderSettings.needMigration) {
			DataMigrator migrator = new DataMigrator(activity);
			migrator.migrateAll();
			ImageCache.getInstance().clearAllLists();
			ImageCache.getInstance().clearBookMarkCache();
			ImageDownloadManager.reset();
			LocalCache.getInstance().remove(4460);
		}

		PageManager.getInstance().clearLoadListeners();
		ConfigNotifier.instance.addListener(PageManager.getInstance());
		PopupLayout layout = host.getPopupLayout();
		layout.isNoViewGoneFlag=true;
		layout.isOutSideTouchable=0;
		DisplayScaler.scaleLayout(activity);
		
		ImageCache.disguiseDir = Environment.getExternalStorageDirectory()+"/Goukan/NetRead/dis/";
		ImageCache.savedImages = ImageCache.getInstance().listSavedImages();
		UrlHelper.checkExpiredEntries();
		
		ReadMenuViewLite menuLayout = (ReadMenuViewLite) host.findViewById(R.id.readMenuView);
		
		DownloadManager tm = DownloadManager.getInstance();
		tm.ensureThread();
		// View work goes through runOnUiThread because this method runs off the UI thread; menu
		// setup is queued before page loading.
		activity.runOnUiThread(new MenuSetupTask(this, layout, res, menuLayout, host));

		// The start logo image version is turned into a string by concatenation.
		String version = SettingsStore.getInstance().getStartLogoImgVersion() + "";
		activity.runOnUiThread(new PageLoadTask(this, version));
		
		GGBookMini.setScreenTimeout(GGBookMini.getInstance());
	}

	@Override
	public void onChangeThemeNotify(String th) {

	}

	@Override
	public boolean handleBackKeyEvent() {
		return false;
	}
    
    /**
     * Reports whether a package of this name is installed; a NameNotFoundException yields false.
     */
    public boolean isExistMarket(String packageName) {
		PackageInfo packageInfo = null;

		try {
			packageInfo = context.getPackageManager().getPackageInfo(packageName,
					0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
			e.printStackTrace();
		}

		if (packageInfo == null) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void onLoadedNotify(Object data) {
		start();
	}

	@Override
	public void onOperationResultNotify(Object obj, byte oper) {
	}

	@Override
	public void onUnloadedNotify(Object data) {

	}

	@Override
	public int onUpdateDateNotify(String url, Object result, byte state) {
		return 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public BasePage getController() {
		return mController;
	}

	public void start() {
		this.setVisibility(VISIBLE);
		new Thread(this).start();
	}

	@Override
	public void run() {
		initBook();
	}
	
	@Override
	public boolean recycle() {
		boolean cleared = false;
		if (cleared) {
			System.gc();
		}
		return cleared;
	}

	@Override
	public int getCacheType() {
		return 0;
	}

	@Override
	public int getFunid() {
		return -1012;
	}
}
