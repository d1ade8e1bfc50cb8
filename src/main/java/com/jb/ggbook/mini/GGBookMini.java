/*
 * Hosts the reader in one Activity. It builds a page container under four popup layers (pop, menu,
 * read menu and tip), opens the first page through PageManager, and routes Back, Menu, Search,
 * volume and D-pad keys either to those layers or to the current page. Layer helpers test a
 * layer's current child index, where -1 means empty. handleBackPressed closes the tip, menu and
 * read-menu layers in that order before it asks any page. onResume saves the system screen-off
 * timeout and registers a battery and clock receiver; onPause restores that timeout, unregisters
 * the receiver and posts a usage report, and onDestroy restores the timeout again.
 */
package com.jb.ggbook.mini;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.jb.book.control.ReaderControl;
import com.jb.book.settings.ReaderConfig;
import com.jb.bookdb.BookStore;
import com.jb.ggbook.cache.download.DownloadManager;
import com.jb.ggbook.mini.util.ResourceInitializer;
import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.mini.view.ReadMenuViewLite;
import com.jb.ggbook.parser.ErrorCodes;
import com.jb.ggbook.settings.SettingsStore;
import com.jb.ggbook.download.StorageUtil;
import com.jb.ggbook.ui.PageManager;
import com.jb.ggbook.ui.ReaderHost;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.component.ComponentCallback;
import com.jb.ggbook.ui.component.GGBookFrameLayout;
import com.jb.ggbook.ui.component.bookshelf.BookListManager;
import com.jb.ggbook.ui.task.BasePage;
import com.jb.ggbook.ui.task.OnlineChapterPage;
import com.jb.ggbook.ui.task.UrlHelper;
import com.jb.ggbook.ui.temp.BookReaderController;
import com.jb.net.NetRequest;
import com.jb.net.NetTaskManager;
import com.widget.page.PageView;
import com.jb.util.FileLogger;
import com.jb.util.FileUtils;
import com.jb.viewlib.PopupLayout;
import com.jb.viewlib.PopupListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class GGBookMini extends Activity implements ReaderHost, PopupListener {

	/**
	 * Last constructed activity, set in the constructor; getInstance and many calls in this class
	 * go through it rather than through this.
	 */
	private static GGBookMini instance = null;

	/**
	 * Static, so it is computed once per process by getCachePath and shared by every instance.
	 */
	private static String cachePath = null;

	private static String coverCachePath = null;

	/**
	 * System screen-off timeout read in onResume before setScreenTimeout overwrites it, and
	 * written back in onPause and onDestroy.
	 */
	public static int savedScreenTimeout;

	/**
	 * Assigned in onCreate; onResume cancels notificationId through it, so onCreate must have run
	 * first.
	 */
	public static NotificationManager notificationManager;

	public static int notificationId = 19172439;

	ReadMenuViewLite readMenuView = null;

	protected GGBookFrameLayout mainLayout = null;

	protected PageView pageView = null;

	protected GGBookFrameLayout animationContainer = null;

	protected PopupLayout popLayout = null;

	protected PopupLayout menuLayout = null;

	protected PopupLayout readMenuLayout = null;

	protected PopupLayout tipLayout = null;

	private BroadcastReceiver batteryReceiver = null;

	public static GGBookMini getInstance() {
		return instance;
	}

	public GGBookMini() {
		instance = this;
	}

	/**
	 * 设置默认屏幕超时
	 */
	public static void setScreenTimeout(Activity activity) {
		// Maps ReaderConfig.pageTurnMode to a timeout: 0 gives 60000 ms, 1 gives 180000, 2 gives
		// 300000 and 3 writes -1; any other mode leaves the system setting untouched.
		switch (ReaderConfig.pageTurnMode) {
		case 0:
			setScreenOffTimeout(activity, 1 * 60 * 1000);
			break;
		case 1:
			setScreenOffTimeout(activity, 3 * 60 * 1000);
			break;
		case 2:
			setScreenOffTimeout(activity, 5 * 60 * 1000);
			break;
		case 3:
			setScreenOffTimeout(activity, -1);
			break;
		default:
			break;
		}
	}

	public static void setScreenOffTimeout(Activity activity, int ms) {
		// Writes the global system setting, not a window flag; any Throwable, such as a refused
		// settings write, is printed and ignored so the lifecycle callbacks that call this keep
		// going.
		try {
			Settings.System.putInt(activity.getContentResolver(),
					Settings.System.SCREEN_OFF_TIMEOUT, ms);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void sendInitialRequest() {
		// Opens local page -1012; handleBackPressed treats that page as the root and finishes the
		// activity when Back reaches it.
		NetRequest request = UrlHelper.createLocalRequest(-1012);
		PageManager.getInstance().open(request);
	}

	private void uploadUserActivity() {
		String url = "http://" + ReaderSettings.host
				+ "/book60/total/useractive.jsp";
		// Each value gets a trailing semicolon, so a version v is sent as "v;", and likewise for
		// vps and the full-screen flag.
		StringBuffer params1 = new StringBuffer();
		params1.append(ReaderSettings.version);
		params1.append(";");
		StringBuffer params2 = new StringBuffer();
		params2.append(ReaderSettings.vps);
		params2.append(";");
		StringBuffer params3 = new StringBuffer();
		params3.append(ReaderSettings.fullScreen);
		params3.append(";");

		List params = new ArrayList();
		params.add(new BasicNameValuePair("ver", params1.toString()));
		params.add(new BasicNameValuePair("vps", params2.toString()));
		params.add(new BasicNameValuePair("isread", params3.toString()));

		NetRequest request = new NetRequest(url);
		// Attaches user data 1000 to the request, which PageManager.open then receives like any
		// page request.
		request.setUserData(Integer.valueOf(1000));
		request.setParams(params);
		PageManager.getInstance().open(request);
	}

	public void setScreenBrightness(float brightness) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// brightness is on a 0–255 scale, e.g. 128 becomes about 0.502 of full brightness. -1 is passed
		// through unchanged, and a negative window brightness makes the window follow the system
		// preference.
		if (brightness == -1) {
			lp.screenBrightness = brightness;
		} else {
			lp.screenBrightness = brightness / 255;
		}
		getWindow().setAttributes(lp);
	}

	public void setInputMode(int inputMode) {
		// Mode 0 keeps the layout still when the keyboard appears; mode 1 shows the keyboard and
		// pans the window to the focused field; any other value changes nothing.
		if (0 == inputMode) {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		} else if (1 == inputMode) {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
							| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;
		final int iKeyCode = event.getKeyCode();
		int action = event.getAction();
		// Only ACTION_DOWN of Back is handled here. handleBackPressed returns false only after
		// finish(), and then the event is reported unconsumed without calling super; Back
		// ACTION_UP falls through to super.
		if (iKeyCode == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_DOWN) {

			if (handleBackPressed(true)) {
				ret = true;
			}

		} else if (iKeyCode == KeyEvent.KEYCODE_MENU) {

			// 判断当前是否是阅读页面, 是阅读页面才触发菜单
			BasePage currentController = PageManager.getInstance()
					.getCurrentController();
			int funId = 0;
			if (null != currentController) {
				funId = currentController.getFunId();
			}

			// Menu down and up are both consumed, but only the up on a reader page (a special code
			// or -8) calls refreshPage, which opens the read menu, or closes it if it is already
			// open.
			if (action == KeyEvent.ACTION_UP
					&& (ErrorCodes.isSpecialCode(funId) || -8 == funId)) {
				refreshPage();
			}
			ret = true;

		} else if (iKeyCode == KeyEvent.KEYCODE_SEARCH) {

			if (action == KeyEvent.ACTION_UP) {
				BasePage currentController = PageManager.getInstance()
						.getCurrentController();
				int funId = 0;
				if (null != currentController) {
					funId = currentController.getFunId();
				}

				InputMethodManager inputMethodManager = (InputMethodManager) GGBookMini
						.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
				// The soft keyboard is hidden first, but only when a focused view with a window
				// token exists.
				if (inputMethodManager.isActive()) {
					InputMethodManager imm = (InputMethodManager) GGBookMini
							.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
					if (null != imm && null != GGBookMini.getInstance().getCurrentFocus()
							&& null != GGBookMini.getInstance().getCurrentFocus().getWindowToken()) {
						imm.hideSoftInputFromWindow(GGBookMini.getInstance().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}

				// Search does nothing more on pages -1079, -1018 and -1011; on any other page the
				// menu, read-menu and pop layers are closed and a reader controller's isLoading is
				// called before local page -1080 opens.
				if (-1079 != funId && -1018 != funId && funId != -1011) {
					closeMenu();
					isPaging();
					isBookmarked();
					if (null != currentController
							&& currentController instanceof BookReaderController) {
						((BookReaderController) currentController).isLoading();
					}

					NetRequest request = UrlHelper.createLocalRequest(-1080);
					PageManager.getInstance().open(request);
				}
			}
			ret = true;

		} else if (iKeyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| iKeyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| iKeyCode == KeyEvent.KEYCODE_DPAD_UP
				|| iKeyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			if (iKeyCode == KeyEvent.KEYCODE_VOLUME_DOWN
					|| iKeyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				// With autoTurn on, the counter grows once per dispatched volume event, so a
				// single press that produces a down and an up adds 2.
				if (ReaderSettings.autoTurn) {
					int pageUserTemp = SettingsStore.getInstance()
							.getReadPageUseVolume() + 1;
					SettingsStore.getInstance()
							.setReadPageUseVolume(pageUserTemp);
				}
				// With volumeSwitch off, volume keys go to super, so they change the volume
				// instead of reaching the reader.
				if (!ReaderSettings.volumeSwitch) {
					return super.dispatchKeyEvent(event);
				}
			}
			BasePage controller = PageManager.getInstance()
					.getCurrentController();
			if (null != controller && controller instanceof BookReaderController) {

				// The key code reaches the reader only on ACTION_DOWN, yet both down and up are
				// consumed, so neither goes to super.
				if (action == KeyEvent.ACTION_DOWN) {
					((BookReaderController) controller)
							.setBottomBarHeight(iKeyCode);
				}
				ret = true;
			} else {
				ret = super.dispatchKeyEvent(event);
			}
		} else {
			ret = super.dispatchKeyEvent(event);
		}

		return ret;
	}

	public boolean handleBackPressed(boolean userTrigger) {
		// 如果提示层打开, 则关闭提示层
		if (setMenuShown(true)) {
			return true;
		}

		// 如果菜单打开, 则关闭菜单
		if (closeMenu()) {
			return true;
		}

		// 如果阅读菜单打开, 则关闭阅读菜单
		if (isPaging()) {
			return true;
		}

		// 判断当前是否通知page处理back事件
		boolean consumed = false;
		// After the three layers, the home page is asked next. A -2050 home page swallows a user
		// Back without handleBack being called. After a -2043 home page handles Back, the whole
		// chain restarts from the tip layer with the same flag, whatever handleBack returned.
		BasePage homeController = PageManager.getInstance().getHomeController();
		if (null != homeController) {
			int functionId = homeController.getFunId();
			if (userTrigger && (-2050 == functionId)) {
				return true;
			}
			consumed = homeController.handleBack();
			if(userTrigger && (functionId == -2043)) {
				return handleBackPressed(userTrigger);
			}
			if (consumed) {
				return true;
			}
		}

		BasePage currentPage = PageManager.getInstance().getCurrentController();
		if (null != currentPage) {

			// Next comes the current page. A -1012 page is the root opened by sendInitialRequest,
			// so Back there finishes the activity and reports false.
			if (currentPage.handleBack()) {
				return true;
			}

			if (-1012 == currentPage.getFunId()) {
				finish();
				return false;
			}
			
			int functionId = currentPage.getFunId();
			// Any page other than 4444 steps back instead of exiting: pages with a UrlHelper
			// special code call pageView.slide(0, false), and other pages open HTTP page 4444.
			// Only on page 4444, or with no current page, does Back reach finish().
			if (functionId != 4444) {
				if(UrlHelper.isSpecialCode(functionId)) {
					pageView.slide(0, false);
				} else {
					NetRequest request = UrlHelper.createHttpRequest(4444);
					PageManager.getInstance().open(request);
				}
				return true;
			}
		}

		finish();

		return false;
	}

	protected void initViews() {
		setContentView(R.layout.ggbook_main_layout);
		mainLayout = (GGBookFrameLayout) findViewById(R.id.main);

		this.pageView = (PageView) findViewById(R.id.container);
		// The listener is set before sendInitialRequest opens the first page at the end of this
		// method.
		pageView.setPageViewListener(PageManager.getInstance());

		this.animationContainer = (GGBookFrameLayout) findViewById(R.id.animationContainer);
		this.popLayout = (PopupLayout) findViewById(R.id.pop);

		menuLayout = (PopupLayout) findViewById(R.id.menu);
		readMenuLayout = (PopupLayout) findViewById(R.id.readMenu);
		tipLayout = (PopupLayout) findViewById(R.id.opringTip);
		// The tip layer gets its own touch listener, which swallows touches while its first child
		// shows; menuLayout reports opening and closing to this activity, whose callbacks do
		// nothing.
		tipLayout.setOnTouchListener(new PopupTouchListener(this));
		tipLayout.isOutSideTouchable = 2;
		menuLayout.setPopupListener(this);

		sendInitialRequest();
	}

	public void toggleMenu(int transparentBackgroundID) {
		// An index of -1 means the menu layer is empty, so this call opens it; any other index is
		// removed and the layer hidden, which makes this a toggle.
		int index = this.menuLayout.getCurrentViewIndex();
		if (index != -1) {
			this.menuLayout.removeDisplayedChild(index);
			this.menuLayout.setVisibility(View.GONE);
		} else {
			// readMenuView is assigned only here. closeMenu skips it while it is still null.
			FileUtils.hideKeyboard(GGBookMini.this);
			// Removes the view at index 0 of popLayout before the menu is shown.
			isBookmarked();
			this.menuLayout.showChild(0, 12);
			readMenuView = (ReadMenuViewLite) readMenuLayout
					.findViewById(R.id.readMenuView);
			readMenuView.setup(GGBookMini.this);
			this.menuLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPopupOpened(View view) {
	}

	@Override
	public void onPopupClosed(View view) {
	}

	@Override
	public boolean setMenuShown(boolean show) {
		// Closes the tip layer if it shows a child and returns true; otherwise it returns false.
		// With show true, it first cancels all network tasks, aborts a pending reader start and
		// sends code 3 to the current view.
		int index = this.tipLayout.getCurrentViewIndex();
		if (index != -1) {
			if (show) {
				NetTaskManager.getInstance()
						.cancelAll();
				ReaderControl.getInstance().abortStart();
				ComponentCallback componentCallback = (ComponentCallback) PageManager
						.getInstance().getCurrentView();
				if (null != componentCallback ) {
					componentCallback.onOperationResultNotify(null, (byte) 3);
				}
			}

			this.tipLayout.removeDisplayedChild(index);

			ReadMenuViewLite readMenuView = (ReadMenuViewLite) readMenuLayout
					.findViewById(R.id.readMenuView);
			return true;

		}
		return false;
	}

	public String getCachePath() {
		// Resolved once: the external storage path if StorageUtil reports one, else the app's
		// internal files directory, with "/GGBook/files/" appended. The directory is created on
		// any call that finds it missing.
		if (null == this.cachePath) {
			String storageRoot = StorageUtil.getExternalStoragePath();
			if (null == storageRoot) {
				storageRoot = this.getApplicationContext().getFilesDir()
						.getAbsolutePath();
			}
			cachePath = storageRoot + "/GGBook/files/";
		}

		File file = new File(cachePath);

		if (!file.exists()) {
			file.mkdirs();
		}

		return cachePath;
	}

	public String getCoverCachePath() {
		// Same rule as getCachePath, under "/GGBook/BookCover/".
		if (null == this.coverCachePath) {
			String storageRoot = StorageUtil.getExternalStoragePath();
			if (null == storageRoot) {
				storageRoot = this.getApplicationContext().getFilesDir()
						.getAbsolutePath();
			}
			coverCachePath = storageRoot + "/GGBook/BookCover/";
		}

		File file = new File(coverCachePath);

		if (!file.exists()) {
			file.mkdirs();
		}

		return coverCachePath;
	}

	public int getScreenOffTimeout() {
		// Returns -1 when the setting cannot be read; onPause and onDestroy would then write -1
		// back.
		int timeout = -1;
		try {
			timeout = Settings.System.getInt(getContentResolver(),
					Settings.System.SCREEN_OFF_TIMEOUT);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return timeout;
	}

	@Override
	public boolean isMenuShown() {
		// True while the read-menu layer shows a child.
		int index = this.readMenuLayout.getCurrentViewIndex();
		if (index != -1) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isLoading() {
		// True while popLayout shows a child; isBookmarked is what removes it.
		int index = this.popLayout.getCurrentViewIndex();
		if (index != -1) {
			return true;
		}
		return false;
	}

	@Override
	public void refreshPage() {
		// Works as a toggle: if the read menu is open, it is closed, full screen is restored, and
		// nothing else runs.
		int index = this.readMenuLayout.getCurrentViewIndex();
		if (index != -1) {
			FileUtils.setFullScreen(GGBookMini.getInstance(), true);
			this.readMenuLayout.removeDisplayedChild(index);
			return;
		}

		FileUtils.hideKeyboard(GGBookMini.this);
		BasePage controller = PageManager.getInstance().getHomeController();
		// On a -2043 home page, an OnlineChapterPage checks again whether its book is on the shelf
		// before the menu is shown.
		if (null != controller && controller.getFunId() == -2043) {
			BasePage basePage = PageManager.getInstance().getCurrentController();
			if(null != basePage && basePage instanceof OnlineChapterPage) {
				((OnlineChapterPage)basePage).checkFirstVisit();
			}
			
		}
		// The view at index 0 of popLayout is dismissed first. Then the read menu opens and full
		// screen is switched off while it shows.
		this.isBookmarked();

		ReadMenuViewLite readMenuView = (ReadMenuViewLite) readMenuLayout
				.findViewById(R.id.readMenuView);
		readMenuView.open();
		readMenuLayout.showChild(0, 12);
		readMenuLayout.setVisibility(View.VISIBLE);
		FileUtils.setFullScreen(GGBookMini.getInstance(), false);
		// The current page's top page is then sent handleBackKeyEvent.
		PageManager.getInstance().getCurrentController().getTopPage().handleBackKeyEvent();
	}

	@Override
	public boolean isPaging() {
		// Closes the read menu if it is open, restoring full screen, and returns whether anything
		// was closed; callers use it as a close step, not only as a query.
		int index = this.readMenuLayout.getCurrentViewIndex();
		if (index != -1) {
			FileUtils.setFullScreen(GGBookMini.getInstance(), true);
			this.readMenuLayout.removeDisplayedChild(index);
			return true;
		}
		return false;
	}

	public boolean closeMenu() {
		// The read menu view may first close a background of its own, and that counts as handled;
		// otherwise the menu layer's current child is removed and the layer hidden.
		if (null != readMenuView && readMenuView.CloseBackgroud()) {
			return true;
		} else {
			int index = this.menuLayout.getCurrentViewIndex();
			if (index != -1) {
				this.menuLayout.removeDisplayedChild(index);
				this.menuLayout.setVisibility(View.GONE);
				return true;
			}
			return false;
		}
	}

	@Override
	public boolean isBookmarked() {
		// Removes popLayout's view at index 0 with animation and returns true only if there was a
		// view to remove.
		return null != this.popLayout.removeViewWithAnimation(0);
	}

	@Override
	public void saveProgress() {
		// The isDrawing guard stops the tip from being shown a second time while it is already up.
		if (!isDrawing()) {
			FileUtils.hideKeyboard(GGBookMini.this);
			tipLayout.showChild(0, 13);
			tipLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean isDrawing() {
		int index = this.tipLayout.getCurrentViewIndex();
		if (index != -1) {
			return true;
		}
		return false;
	}

	@Override
	public PageView getPageView() {
		return pageView;
	}

	@Override
	public PopupLayout getPopupLayout() {
		return popLayout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before any content is set, so it comes ahead of
		// super.onCreate and initViews.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		FileUtils.switchToPortrait(GGBookMini.this);
		super.onCreate(savedInstanceState);

		ResourceInitializer.initResources(this, R.class, this.getPackageName());

		// 数据库初始化
		File databaseFile = this.getApplicationContext().getDatabasePath(
				"ggbook_mini.db");
		File databaseFolder = databaseFile.getParentFile();
		if (!databaseFolder.exists()) {
			databaseFolder.mkdirs();
		}

		// The database path is stored before initViews, which opens the first page.
		BookStore.dbName = databaseFile.getAbsolutePath();
		FileLogger.info("lil", BookStore.dbName);

		initViews();
		notificationManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		setInputMode(0);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			// Only id 0 builds a dialog, a progress dialog; any other id returns null.
			dialog = new ProgressDialog(GGBookMini.this);
			((ProgressDialog) dialog).setMessage("请求中,请稍等...");
			break;
		}
		return dialog;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Puts back the timeout saved in onResume, then tears down PageManager and resets the
		// download and network task managers.
		setScreenOffTimeout(this, savedScreenTimeout);
		if (null != PageManager.getInstance()) {
			PageManager.getInstance().destroy();
		}

		DownloadManager.reset();
		NetTaskManager.reset();

		
	}

	@Override
	protected void onPause() {
		List bookDatas = BookListManager.getInstance()
				.getTaskItems();
		List books = BookStore.getInstance()
				.getAllBooks();
		// The flag is false when BookStore returns at least one book, and true for a null or empty
		// list.
		if (null != books && 0 < books.size()) {
			SettingsStore.getInstance()
					.setBookshelfEmpty(false);
		} else {
			if (null != books && 0 < books.size()) {
				SettingsStore.getInstance()
						.setBookshelfEmpty(false);
			} else {
				SettingsStore.getInstance()
						.setBookshelfEmpty(true);
			}
		}
		BasePage currentController = PageManager.getInstance()
				.getCurrentController();
		if (currentController != null) {
			int funId = currentController.getFunId();
			// Reader pages (a special code or -8) are cast to BookReaderController, leave
			// selection mode and finish loading; pages -1018, -1079, 4460, 4005 and 4458 get
			// onUnloadedNotify(null) instead.
			if (ErrorCodes.isSpecialCode(funId)
					|| -8 == funId) {
				BookReaderController controller = (BookReaderController) currentController;
				controller.setSelectionMode(false);
				controller.onLoadFinished();
			} else {
				if (-1018 == funId || -1079 == funId || 4460 == funId || 4005 == funId || 4458 == funId) {

					currentController.getTopPage().onUnloadedNotify(null);
				}
			}
		}
		// The receiver is registered in every onResume, so it is unregistered here to keep each
		// register paired with an unregister.
		if(null != batteryReceiver) {
			this.unregisterReceiver(batteryReceiver);
		}
		setScreenOffTimeout(this, savedScreenTimeout);
		// The count is the size of BookListManager's task items, read at the start of this method.
		if (ReaderSettings.autoTurn)
			SettingsStore.getInstance().setBsBookCount(
					bookDatas.size());
		uploadUserActivity();
		super.onPause();
	}

	@Override
	protected void onResume() {
		notificationManager.cancel(notificationId);
		// Must run before setScreenTimeout below, which overwrites the system value read here.
		savedScreenTimeout = getScreenOffTimeout();
		BasePage currentController = PageManager.getInstance()
				.getCurrentController();
		if (currentController != null
				&& (-8 == currentController.getFunId() || 4009 == currentController
						.getFunId())) {
			// On pages -8 and 4009, window brightness comes from the reader's own value when
			// brightnessMode is 1, and from the stored system value otherwise.
			if (ReaderSettings.brightnessMode == 1) {
				getInstance().setScreenBrightness(ReaderSettings.brightness);
			} else {
				getInstance().setScreenBrightness(ReaderSettings.sysBrightness);
			}
			
		}

		setScreenTimeout(this);

		if (currentController != null) {
			int funId = currentController.getFunId();
			// Pages 4460, 4005, 4106 and -1017 get onLoadedNotify(null) on every resume.
			if (4460 == funId || 4005 == funId || 4106 == funId || -1017 == funId) {

				currentController.getTopPage().onLoadedNotify(null);
			}
		}
		// The receiver object is created once and reused. Battery-changed broadcasts are sticky,
		// so registering delivers the current level at once.
		if(null == batteryReceiver) {
			batteryReceiver = new StatusReceiver(this);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(Intent.ACTION_TIME_TICK);
		registerReceiver(batteryReceiver, filter);
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public View getContentView() {
		return mainLayout;
	}

	/**
	 * Closes the loading layer and the read menu, so the recharge page opens on a clear screen.
	 */
	public void prepareRecharge() {
		isBookmarked();
		isPaging();
	}

	public void setEnabledState(boolean enabled) {
		mainLayout.setEnabled(enabled);
	}

	public void createShortcut() {
		// Builds the launcher install-shortcut broadcast with the app name, the app icon and a
		// launch intent that starts this activity in a new task.
		Intent addShortcutIntent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");

		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources()
				.getString(R.string.app_name));

		Parcelable icon = Intent.ShortcutIconResource.fromContext(
				getApplicationContext(), R.drawable.icon);

		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);

		addShortcutIntent.putExtra("duplicate", false); // 不允许重复创建

		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(this, R.drawable.icon));

		Intent myIntent = new Intent(Intent.ACTION_MAIN);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		myIntent.setClass(this, GGBookMini.class);

		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, myIntent);

		// 发送广播
		sendBroadcast(addShortcutIntent);

	}

}
