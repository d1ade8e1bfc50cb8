/*
 * Drives a live match screen. It reads its start parameters from the launching intent, binds a
 * large fixed layout, and starts a background service with three feed addresses built from the lid
 * value. It also registers a receiver for that service's broadcasts. Incoming JSON text goes
 * through handleData, which parses it into liveData, refreshes the counters, team names, goals,
 * support bar and title panels, and on its first successful pass starts extra loader threads. A
 * bottom tab strip, a pop-up more list, a face picker grid and the text and voice comment panels
 * are driven by listener objects that each receive this activity, and the back key closes those
 * panels one layer per press before leaving. Static fields here and flags in LiveUtils such as
 * firstLoad and popMenuFlag carry state between calls, so the order in which handleData and
 * setupPopupMenu run decides which menu labels and loaders are used.
 */
package com.evrotia.app.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.app.chat.LiveChatManager;
import com.evrotia.app.entity.FaceItem;
import com.evrotia.app.news.FaceDrawables;
import com.evrotia.app.news.NewsListActivity_;
import com.evrotia.app.news.R;
import com.evrotia.app.share.ShareManager;
import com.evrotia.app.util.FileHelper;
import com.evrotia.app.util.RegexUtils;
import com.evrotia.common.AppUtils;

import io.vov.vitamio.MediaPlayer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;

/**
 * The static fields (listMode, the current* values, faceList) belong to the class, so every
 * instance of this screen reads and overwrites the same values.
 */
public class LiveContentActivity extends Activity {

	/**
	 * Chooses which list the refresh menu item reloads: 1 means the broadcast list, any other
	 * value the chat list.
	 */
	public static int listMode = 1;
	public static String currentTitle = "";
	public static String currentContent = "";

	private Intent serviceIntent;
	private UpdateReceiver updateReceiver;
	private LiveChatManager liveChatManager;

	ShareHelper shareHelper;
	AudioHelper audioHelper;

	// 直播间内置表情的GridView
	GridView faceGridView;

	// 更多菜单动画
	private Animation menuShowAnimation;

	// UI Components

	private RelativeLayout titlePanelL;
	private TextView onlineNumText;
	private TextView commentNumText;
	private TextView titleText;

	private RelativeLayout zbNumPanel;
	private TextView zbTextNum;

	private TextView hostGoalText;
	TextView hostNameText; // 主队名称
	TextView guestNameText; // 客队名称
	FrameLayout fireLayout;

	private RelativeLayout titlePanelM;
	private ImageView hostPic;
	private ImageView vsPic;
	private FrameLayout frameTop4, frameTop3, frameTop2;
	private FrameLayout framePanel;

	AbsoluteLayout mimgPanel;
	private TextView guestGoalText;
	private TextView gameStateText;
	ProgressBar loadingProgress;

	// 没有网络提示的画面
	RelativeLayout noPageBg;
	private Button offlineButton1, offlineButton2;

	ScrollListView brInfoListView;
	ScrollListView chatInfoListView;

	ImageView webviewBgPic;
	ImageView brBgPic;

	Context appContext;
	Timer refreshTimer;

	TimerTask refreshTimerTask;
	long lastUpdateTime;

	Handler goalHandler;

	PopupWindow popupWindow;

	private ImageView liveCenterAdBanner;

	private FrameLayout liveCenterInfo, liveCenter;

	private LiveDataParser dataParser;
	// 保存直播间相关信息
	LiveData liveData;

	private SimpleDateFormat dateFormat;
	public boolean isFirstLoad = false;

	private MediaPlayer mediaPlayer;
	private Button commentReturnTextButton;
	private Button liveVoiceButton;

	Button commentVoiceSubmitButton, commentVoiceDelButton;

	LinearLayout inRecordLayout;
	TextView commentVoiceText;

	ImageView recordLoadingImg;
	File tempAmrFile;

	ShareManager shareManager;

	LinearLayout subSub1Layout;
	ImageView subSub1PicUp;
	TextView subSub1WordDown;
	LinearLayout subAutoLayout;
	ImageView subAutoPicUp;
	TextView subAutoWordDown;
	LinearLayout subSub2Layout;
	ImageView subSub2PicUp;
	TextView subSub2WordDown;
	LinearLayout subSub3Layout;
	ImageView subSub3PicUp;
	TextView subSub3WordDown;
	LinearLayout subSub4Layout;
	ImageView subSub4PicUp;
	TextView subSub4WordDown;
	LinearLayout subSub5Layout;
	ImageView subSub5PicUp;
	TextView subSub5WordDown;
	LinearLayout subSub6Layout;
	ImageView subSub6PicUp;
	TextView subSub6WordDown;
	LinearLayout subSub7Layout;
	private ImageView subSub7PicUp;
	private TextView subSub7WordDown;
	ImageView guestLogoLight;
	ImageView hostLogoLight;
	private Button commentSubmitButton;
	EditText commentEditText;
	RelativeLayout bottomConPanel;
	RelativeLayout bottomVoicePanel;
	ListView listMorePanel;
	Button faceIconButton;
	TextView outLink1Text;
	TextView outLink2Text;
	private ImageView hostLogo;
	private ImageView guestLogo;
	TextView hostSupportText;
	TextView guestSupportText;

	private final int maxItems = 200;
	// 表情列表
	public static List faceList = new ArrayList();

	/**
	 * These handlers and the refresh runnable are created by field initialisers with this
	 * activity, so they already exist before onCreate runs.
	 */
	Handler uiHandler = new UiHandler(this);
	Handler timerHandler = new TimerHandler(this);
	Runnable refreshTask = new RefreshRunnable(this);
	boolean isRefreshing = false;
	/**
	 * Ten seconds in milliseconds: 10 * 1000 = 10000.
	 */
	private static int timeoutMs = 10 * 1000;

	private String urlToGo = "";
	private int pageStart = 0;
	private int onlyOnePage = 0;
	/**
	 * Taken from the intent in onCreate, or pulled out of urlToGo when absent; it is appended to
	 * each of the three service addresses.
	 */
	String lid = "";
	String responseUrl = "";
	String chatRoomUrl = "";
	private String broadcastUrl = "";
	String lastSentence = "";
	/**
	 * Together with status "2", this gates the goal advert in handleData; it starts false.
	 */
	private boolean hasGoalPending = false;
	boolean showHeader = true;

	boolean showFooter = true;

	// 一开始使用的是那个功能
	private String startType = "";

	ArrayList listItemsA = new ArrayList();
	ArrayList listItemsB = new ArrayList();
	ArrayList listItemsC = new ArrayList();
	ArrayList listItemsD = new ArrayList();

	public static String currentSubtitle = "";
	public static int currentStatus = 0;
	Button roundButtonA, roundButtonB;
	TextView roundTextA, roundTextB, recordInfoText;
	View roundLayoutA, roundLayoutB;
	// 直播间的更多菜单显示状态
	private boolean isListShown = false;
	private int recordCount = 0;
	// Popup Menu
	private boolean hasPopMenuExtra = false;

	public LiveContentActivity() {

		super();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Has to come before setContentView, since Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏

		// Fixed path for the voice comment recording: the app root path, a separator, then
		// tempFileAmr.amr.
		tempAmrFile = new File(new StringBuilder(
				String.valueOf(FileHelper.getRootPath())).append(File.separator)
				.append("tempFileAmr.amr").toString());
		setContentView(R.layout.livecontent);


		// On API 11 and later, disk and network access on the main thread is only logged, but a
		// leaked SQLite object kills the process because the VM policy uses penaltyDeath.
		if (Build.VERSION.SDK_INT >= 11) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork()
					.penaltyLog().build());
			StrictMode
					.setVmPolicy(new StrictMode.VmPolicy.Builder()
							.detectLeakedSqlLiteObjects().penaltyLog()
							.penaltyDeath().build());
		}

		appContext = this;
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");

		// 获取上个页面传递过来的参数
		Bundle bundle = getIntent().getExtras();
		// getExtras returns null when the intent has no extras, so the launcher has to pass a
		// bundle. Missing string keys read as null, and missing int keys read as 0.
		this.urlToGo = bundle.getString("urlToGo");
		this.pageStart = bundle.getInt("pageSt");
		this.onlyOnePage = bundle.getInt("onlyOnePage");
		this.startType = bundle.getString("startType");
		this.lid = bundle.getString("lid");

		bundle.getInt("whichContent");
		// Only widget and trailer launches refresh the shared network type and create the app
		// directories before the screen is built.
		if ("widget".equals(this.startType) || "trailer".equals(this.startType)) {
			AppUtils.networkType = AppUtils.getNetworkType(appContext);
			FileHelper.createDirs();
		}
		// Example: urlToGo "...?lid=123&ty=5" matches "lid=123&ty", which is stripped to "123".
		// The lazy .*? stops at the first "&ty". With several matches the loop keeps the last one,
		// and with none lid keeps its null or empty value.
		if (lid == null || "".equals(lid)) {
			Matcher matcher = RegexUtils.getMatcher(this.urlToGo,
					"lid=.*?&ty");
			while (matcher.find()) {
				lid = matcher.group().replace("lid=", "").replace("&ty", "");

			}
		}

		subSub1Layout = (LinearLayout) findViewById(R.id.SubSub1Layout);
		subSub1PicUp = (ImageView) findViewById(R.id.SubSub1PicUp);
		subSub1WordDown = (TextView) findViewById(R.id.SubSub1WordDown);
		subAutoLayout = (LinearLayout) findViewById(R.id.subautoLayout);
		subAutoPicUp = (ImageView) findViewById(R.id.subautoPicUp);
		subAutoWordDown = (TextView) findViewById(R.id.subautoWordDown);
		// The audio tab starts hidden in all three of its views.
		subAutoLayout.setVisibility(View.GONE);
		subAutoPicUp.setVisibility(View.GONE);
		subAutoWordDown.setVisibility(View.GONE);
		subSub2Layout = (LinearLayout) findViewById(R.id.SubSub2Layout);
		subSub2PicUp = (ImageView) findViewById(R.id.SubSub2PicUp);
		subSub2WordDown = (TextView) findViewById(R.id.SubSub2WordDown);
		subSub3Layout = (LinearLayout) findViewById(R.id.SubSub3Layout);
		subSub3PicUp = (ImageView) findViewById(R.id.SubSub3PicUp);
		subSub3WordDown = (TextView) findViewById(R.id.SubSub3WordDown);
		subSub4Layout = (LinearLayout) findViewById(R.id.SubSub4Layout);
		subSub4PicUp = (ImageView) findViewById(R.id.SubSub4PicUp);
		subSub4WordDown = (TextView) findViewById(R.id.SubSub4WordDown);
		subSub5Layout = (LinearLayout) findViewById(R.id.SubSub5Layout);
		subSub5PicUp = (ImageView) findViewById(R.id.SubSub5PicUp);
		subSub5WordDown = (TextView) findViewById(R.id.SubSub5WordDown);
		subSub6Layout = (LinearLayout) findViewById(R.id.SubSub6Layout);
		subSub6PicUp = (ImageView) findViewById(R.id.SubSub6PicUp);
		subSub6WordDown = (TextView) findViewById(R.id.SubSub6WordDown);
		subSub7Layout = (LinearLayout) findViewById(R.id.SubSub7Layout);
		subSub7PicUp = (ImageView) findViewById(R.id.SubSub7PicUp);
		subSub7WordDown = (TextView) findViewById(R.id.SubSub7WordDown);
		faceIconButton = (Button) findViewById(R.id.liveFaceIcon);
		commentEditText = (EditText) findViewById(R.id.commentstr);
		commentSubmitButton = (Button) findViewById(R.id.commentsubmit);
		outLink1Text = (TextView) findViewById(R.id.outLink1_broadcast);
		outLink2Text = (TextView) findViewById(R.id.outLink2_broadcast);
		hostLogo = (ImageView) findViewById(R.id.hostLogo);
		guestLogo = (ImageView) findViewById(R.id.guestLogo);
		hostLogoLight = (ImageView) findViewById(R.id.hostLogoLigth);
		guestLogoLight = (ImageView) findViewById(R.id.guestLogoLight);
		hostSupportText = (TextView) findViewById(R.id.host_team_support);
		guestSupportText = (TextView) findViewById(R.id.guest_team_support);
		fireLayout = (FrameLayout) findViewById(R.id.fireLayout);
		hostNameText = (TextView) findViewById(R.id.host_team_name);
		guestNameText = (TextView) findViewById(R.id.guest_team_name);
		// 赛况直播文字内容的滚动文字框
		brInfoListView = (ScrollListView) findViewById(R.id.brInfo_listView);
		// 聊天框子的滚动文字框
		chatInfoListView = (ScrollListView) findViewById(R.id.chatInfoInfo_listView);
		webviewBgPic = (ImageView) findViewById(R.id.webview_bg_pic);
		brBgPic = (ImageView) findViewById(R.id.br_bg_pic);
		mimgPanel = (AbsoluteLayout) findViewById(R.id.MimgPnl);

		bottomConPanel = (RelativeLayout) findViewById(R.id.bottom_con_linear);
		bottomVoicePanel = (RelativeLayout) findViewById(R.id.bottom_voice_linear);
		liveVoiceButton = (Button) findViewById(R.id.livevoice);
		commentVoiceText = (TextView) findViewById(R.id.commentvoicebutton);
		commentVoiceSubmitButton = (Button) findViewById(R.id.commentvoicesubmit);
		commentReturnTextButton = (Button) findViewById(R.id.commentreturntext);
		listMorePanel = (ListView) findViewById(R.id.liveMorePnl);
		faceGridView = (GridView) findViewById(R.id.face_gridview);
		gameStateText = (TextView) findViewById(R.id.game_state);

		titlePanelL = (RelativeLayout) findViewById(R.id.title_panelL);
		onlineNumText = (TextView) findViewById(R.id.onlineNum_broadcast);
		commentNumText = (TextView) findViewById(R.id.commentNum_broadcast);
		titleText = (TextView) findViewById(R.id.title_broadcast);

		zbTextNum = (TextView) findViewById(R.id.zb_text_num);
		zbNumPanel = (RelativeLayout) findViewById(R.id.zb_num);

		hostNameText = (TextView) findViewById(R.id.host_team_name);
		guestNameText = (TextView) findViewById(R.id.guest_team_name);
		hostGoalText = (TextView) findViewById(R.id.host_team_goal);
		guestGoalText = (TextView) findViewById(R.id.guest_team_goal);
		hostSupportText = (TextView) findViewById(R.id.host_team_support);
		guestSupportText = (TextView) findViewById(R.id.guest_team_support);
		gameStateText = (TextView) findViewById(R.id.game_state);

		titlePanelM = (RelativeLayout) findViewById(R.id.title_panelM);
		frameTop4 = (FrameLayout) findViewById(R.id.frameLayoutTop4);
		frameTop3 = (FrameLayout) findViewById(R.id.frameLayoutTop3);
		frameTop2 = (FrameLayout) findViewById(R.id.frameLayoutTop2);
		hostPic = (ImageView) findViewById(R.id.hostPic);
		vsPic = (ImageView) findViewById(R.id.vsPic);
		framePanel = (FrameLayout) findViewById(R.id.framel);

		liveCenterAdBanner = (ImageView) findViewById(R.id.liveCenterAdBanner);
		liveCenterInfo = (FrameLayout) findViewById(R.id.liveCenterInfo);
		liveCenter = (FrameLayout) findViewById(R.id.liveCenter);
		inRecordLayout = (LinearLayout) findViewById(R.id.in_record);
		recordLoadingImg = (ImageView) inRecordLayout
				.findViewById(R.id.imgRecordLoading);
		commentVoiceDelButton = (Button) findViewById(R.id.commentvoicedel);
		recordInfoText = (TextView) inRecordLayout
				.findViewById(R.id.imgRecordInfo);

		// 根据屏幕宽度设置文字大小
		if (AppUtils.getScreenWidth(this) < 480) {
			zbTextNum.setTextSize(10);
		} else {
			zbTextNum.setTextSize(9);
		}

		// The same small layout is inflated twice with no parent to make two independent round
		// buttons, each with its own click listener; neither is attached to the screen here.
		roundLayoutA = getLayoutInflater().inflate(R.layout.livebutton, null);
		roundButtonA = (Button) roundLayoutA.findViewById(R.id.roundButton);
		roundTextA = (TextView) roundLayoutA.findViewById(R.id.roundText);
		roundButtonA.setOnClickListener(new RoundButtonAClickListener(this));

		roundLayoutB = getLayoutInflater().inflate(R.layout.livebutton, null);
		roundButtonB = (Button) roundLayoutB.findViewById(R.id.roundButton);
		roundTextB = (TextView) roundLayoutB.findViewById(R.id.roundText);
		roundButtonB.setOnClickListener(new RoundButtonBClickListener(this));

		loadingProgress = (ProgressBar) findViewById(R.id.loading_progress);
		// The progress bar is visible on first load; the reload paths below show it again.
		loadingProgress.setVisibility(View.VISIBLE);// 第一次是可见的

		// selectTab(1) only resets tabs 2 to 7 to the unselected look. The lines after it give tab
		// 1 the selected look, which selectTab never applies itself.
		selectTab(1);
		// 选中当前项目的样式
		subSub1Layout.setBackgroundResource(R.drawable.menuifbg2);
		// Any failure while styling tab 1 is ignored.
		try {
			subSub1PicUp.setImageResource(R.drawable.subsub1picup_sel);
			subSub1WordDown.setTextColor(Color.WHITE);
		} catch (Exception e) {

		}

		liveChatManager = new LiveChatManager(
				appContext, liveCenter);

		dataParser = new LiveDataParser();

		// No data has arrived yet, so liveData is null and hasPopMenuExtra is false. The menu
		// built now therefore uses the popmenu_cmname arrays with an empty game state.
		setupPopupMenu();
		// Fills the static faceList before any listener can read it.
		loadFaceList();

		// The service receives three feed addresses under the keys broadcastUrl, responseUrl and
		// chatRoomUrl, each ending in lid. If lid is still null, string concatenation appends the
		// text null.
		serviceIntent = new Intent(this, ServiceBroadcastInfo.class);
		Bundle bundle2 = new Bundle();
		bundle2.putString("broadcastUrl",
				"http://live.example:88/goscore/Livedata/program.ashx?gb=3&lid="
						+ lid);

		bundle2.putString("responseUrl",
				"http://live.example:88/goscore/Livedata/EmceeSentenceTimely.ashx?gb=3&lid="
						+ lid);
		bundle2.putString("chatRoomUrl",
				"http://live.example:88/goscore/Livedata/userchat.ashx?gb=3&lid="

						+ lid);

		serviceIntent.putExtras(bundle2);
		startService(serviceIntent);

		// This receiver listens for four actions and is unregistered in onDestroy; the two calls
		// have to stay paired.
		updateReceiver = new UpdateReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.newsactivitycontent4");
		filter.addAction("android.intent.action.broadcastInfo");
		filter.addAction("android.intent.action.newswidget");
		filter.addAction("android.intent.action.chatInfo");
		registerReceiver(updateReceiver, filter);

		outLink1Text.setTextColor(Color.WHITE);
		outLink2Text.setTextColor(Color.WHITE);
		// 显示网络不可用的提示内容
		noPageBg = (RelativeLayout) findViewById(R.id.nopage_bg);
		offlineButton1 = (Button) findViewById(R.id.offlineButton1);
		offlineButton1.setOnClickListener(new OfflineButton1ClickListener(this));
		offlineButton2 = (Button) findViewById(R.id.offlineButton2);
		offlineButton2.setOnClickListener(new OfflineButton2ClickListener(this));

		// Clears the shared pending comment, so the new screen starts with no comment text.
		LiveUtils.pendingComment = "";
		// bindClickListeners dereferences many of the view fields, so it has to run after all the
		// findViewById calls above.
		this.bindClickListeners();

	}



	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// shareManager may still be null; the result is forwarded to it only once it exists.
		if (shareManager != null) {
			shareManager.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The back key closes one layer per press. It closes the more list first, then the voice panel
	 * (returning to the text panel), then the text panel (restoring the image panel, hiding the
	 * faces and dropping the pending comment), and only then leaves the screen. Whenever a player
	 * exists, audio is stopped on every back press. Other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean returnValue = true;
		if (KeyEvent.KEYCODE_BACK == keyCode) {

			if (mediaPlayer != null) {
				this.stopAudio();
			}
			if (listMorePanel.getVisibility() == View.VISIBLE) {
				this.hideListPanel();
			} else {
				if (bottomVoicePanel.getVisibility() == View.VISIBLE) {
					bottomVoicePanel.setVisibility(View.GONE);
					bottomConPanel.setVisibility(View.VISIBLE);
				} else if (bottomConPanel.getVisibility() == View.VISIBLE) {

					mimgPanel.setVisibility(View.VISIBLE);
					bottomConPanel.setVisibility(View.GONE);
					faceGridView.setVisibility(View.GONE);
					LiveUtils.pendingComment = "";
				} else {
					// Widget and trailer launches reopen the news list with CLEAR_TOP before
					// finishing, so back lands on that list; other start types simply finish.
					if ("widget".equals(this.startType)) {
						Intent intent = new Intent(this,
								NewsListActivity_.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						this.startActivity(intent);
					} else if ("trailer".equals(this.startType)) {
						Intent intent = new Intent(this,
								NewsListActivity_.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						this.startActivity(intent);
					}
					this.finish();
				}

			}

		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}

	/**
	 * 创建菜单项
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Item ids 1 to 4 are the cases handled in onOptionsItemSelected.
		menu.add(0, 1, 0, R.string.menu_1).setIcon(R.drawable.menu01);
		menu.add(0, 2, 0, R.string.menu_2).setIcon(R.drawable.menu02);
		menu.add(0, 3, 0, R.string.menu_3).setIcon(R.drawable.menu03);
		menu.add(0, 4, 0, R.string.menu_4).setIcon(R.drawable.menu04);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean returnValue = true;
		Intent intent = new Intent();
		final String urlToGoInfo = "urlToGo";
		Bundle bundle = new Bundle();
		switch (item.getItemId()) {
		case 1:
			try {
				// Network type 0 is treated as offline, and an OfflineCheckTask runs instead of a
				// reload. Otherwise the list chosen by listMode scrolls to its top, its reload
				// thread starts and the offline page is hidden. Exceptions are swallowed.
				if (AppUtils.getNetworkType(appContext) != 0) {
					loadingProgress.setVisibility(View.VISIBLE);
					if (listMode == 1) {
						brInfoListView.requestFocusFromTouch();
						brInfoListView.setSelection(0);
						new BroadcastReloadThread(this).start();
					} else {
						chatInfoListView.requestFocusFromTouch();
						chatInfoListView.setSelection(0);
						new ChatReloadThread(this).start();
					}
					noPageBg.setVisibility(View.GONE);
				} else {
					loadingProgress.setVisibility(View.VISIBLE);
					new OfflineCheckTask(this).execute();
				}

			} catch (Exception e) {

			}
			break;
		case 2:
			// 设置
			bundle.putString(urlToGoInfo,
					"file:///android_asset/setting.html?t=32&st=1");
			intent.putExtras(bundle);
			startActivity(intent);
			LiveUtils.overrideTransition(this, R.anim.fade, R.anim.hold);
			break;
		case 3:
			// 反馈
			bundle.putString(urlToGoInfo,
					"file:///android_asset/feedback.html?t=32&st=1");
			intent.putExtras(bundle);
			startActivity(intent);
			LiveUtils.overrideTransition(this, R.anim.fade, R.anim.hold);
			break;
		case 4:
			AppUtils.exitApp(appContext);
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		}
		return returnValue;
	}

	/**
	 * Each listener is given this activity and works through its fields. Tabs 4 to 7 get both a
	 * touch and a click listener, and the two scroll lists get refresh listeners.
	 */
	void bindClickListeners() {
		// 按住说话
		commentVoiceText.setOnTouchListener(new VoiceTouchListener(this));
		// 提交语音消息
		commentVoiceSubmitButton.setOnClickListener(new VoiceSubmitClickListener(this));
		// 语音删除
		commentVoiceDelButton.setOnClickListener(new VoiceDeleteClickListener(this));
		// 语音聊天
		liveVoiceButton.setOnClickListener(new LiveVoiceClickListener(this));
		// 文本聊天
		commentReturnTextButton.setOnClickListener(new ReturnTextClickListener(this));
		subSub1Layout.setOnClickListener(new SubSub1ClickListener(this));
		// 音频直播
		subAutoLayout.setOnClickListener(new SubAutoClickListener(this));
		subSub2Layout.setOnClickListener(new SubSub2ClickListener(this));
		subSub3Layout.setOnClickListener(new SubSub3ClickListener(this));
		subSub4Layout.setOnTouchListener(new SubSub4TouchListener(this));
		subSub4Layout.setOnClickListener(new SubSub4ClickListener(this));
		subSub5Layout.setOnTouchListener(new SubSub5TouchListener(this));
		subSub5Layout.setOnClickListener(new SubSub5ClickListener(this));

		subSub6Layout.setOnTouchListener(new SubSub6TouchListener(this));

		subSub6Layout.setOnClickListener(new SubSub6ClickListener(this));

		subSub7Layout.setOnTouchListener(new SubSub7TouchListener(this));

		subSub7Layout.setOnClickListener(new SubSub7ClickListener(this));

		commentSubmitButton.setOnClickListener(new CommentSubmitClickListener(this));

		faceIconButton.setOnClickListener(new FaceIconClickListener(this));

		commentEditText.setOnClickListener(new CommentEditClickListener(this));
		hostLogo.setOnTouchListener(new HostLogoTouchListener(this));
		guestLogo.setOnTouchListener(new GuestLogoTouchListener(this));

		brInfoListView.setonRefreshListener(new BroadcastRefreshListener(this));

		chatInfoListView.setonRefreshListener(new ChatRefreshListener(this));

		vsPic.setOnClickListener(new VsPicClickListener(this));
		liveCenterAdBanner.setOnClickListener(new AdBannerClickListener(this));
	}

	/**
	 * 对内置表情操作事件绑定
	 */
	final void initFaceGrid() {
		faceGridView.setSelector(R.drawable.menuitemshape);
		// The adapter is built only once; later calls just reset the selector.
		if (faceGridView.getAdapter() == null) {
			final String[] faceArray = LiveContentActivity.this.getResources()
					.getStringArray(R.array.face_arr);

			ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
			// Face i maps to the static int field emotion(i+1) of FaceDrawables, looked up by
			// reflection, so index 0 reads emotion1. If the lookup fails, the error is printed and
			// the entry is still added without an image, which keeps positions aligned with
			// faceArray.
			for (int i = 0; i < faceArray.length; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				try {
					map.put("imageItem", FaceDrawables.class
							.getDeclaredField("emotion" + (i + 1)).getInt(
									FaceDrawables.class));
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				map.put("textItem", faceArray[i]);
				lstImageItem.add(map);
			}

			// Only imageItem is bound to a cell. The face text reaches the click listener through
			// faceArray, indexed by position.
			SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem,
					R.layout.facedialog_item, new String[] { "imageItem" },
					new int[] { R.id.facedialog_ItemImage });

			faceGridView.setAdapter(saImageItems);
			faceGridView.setOnItemClickListener(new FaceItemClickListener(this, faceArray));
		}
	}

	/**
	 * Returns early when the list view is absent. The show animation is loaded on the first call
	 * and reused after that.
	 */
	final void showListPanel() {
		if (listMorePanel == null) {
			return;
		}
		this.listMorePanel.setVisibility(View.VISIBLE);
		// Tab 7 looks selected while the list is open; hideListPanel reverses this.
		subSub7PicUp.setImageResource(R.drawable.subsub7picup_sel);
		subSub7WordDown.setTextColor(Color.WHITE);

		if (menuShowAnimation == null) {
			menuShowAnimation = AnimationUtils.loadAnimation(this,
					R.anim.menu_show);
		}

		listMorePanel.startAnimation(menuShowAnimation);
		isListShown = true;
	}

	/**
	 * Always shows a missing-decoder toast. The catch branch resets the audio tab to its
	 * unselected look and reports a playback failure, and it runs only if showing that toast
	 * throws.
	 */
	public void playAudio() {

		try {
			AppUtils.showToast(this, "无法找到解码器", Toast.LENGTH_LONG);
		} catch (final Exception ex) {
			subAutoLayout.setBackgroundResource(R.drawable.toumingitem);
			subAutoPicUp.setImageResource(R.drawable.audio);
			subAutoWordDown.setTextColor(Color.parseColor("#858585"));
			Toast.makeText(appContext, "直播音频播放失败....", Toast.LENGTH_SHORT)
					.show();
			Log.e("iws", "playAudio e:" + ex);
		}

	}

	/**
	 * 停止音频
	 */
	public void stopAudio() {
		// Resets the player in both branches but calls stop, and shows the closing toast, only
		// while it is playing. Exceptions, including one from a null player, are swallowed, so
		// onKeyDown checks for null before calling.
		try {

			if (mediaPlayer.isPlaying()) {
				Toast.makeText(appContext, "关闭语音直播....", Toast.LENGTH_SHORT)
						.show();
				mediaPlayer.stop();
				mediaPlayer.reset();
			} else {
				mediaPlayer.reset();
			}

		} catch (final Exception ex) {

		}

	}

	/**
	 * Splits the bar in proportion to the host and guest support counts. Nothing happens when both
	 * counts are zero, which also avoids dividing by zero. It reads live view widths and heights,
	 * which are 0 before layout, so it depends on the views already being measured.
	 */
	final void updateScoreBar(final int hostScore, final int guestScore) {

		if (hostScore + guestScore != 0) {
			hostPic.setVisibility(View.VISIBLE);
			final int screenWidth = AppUtils.getScreenWidth(appContext);

			int hostTwidth = ((this.hostPic.getWidth() - 7));

			// Multiplying before dividing keeps integer precision. Example: with screen width 480,
			// hostPic width 40 and scores 3 and 1, hostTwidth is 33 and fireWidth is (480 - 80) *
			// 3 / 4 + 33 = 333.
			int fireWidth = (screenWidth - 2 * this.hostPic.getWidth()) * hostScore
					/ (hostScore + guestScore) + hostTwidth;
			RelativeLayout.LayoutParams fireLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The fire marker sits one pixel left of the split point, at 332 in the example.
			// frameTop4 starts at the split, and frameTop3 spans from 0 to it; both are aligned to
			// the parent bottom and sized from frameTop2's height.
			fireLayoutParams.leftMargin = fireWidth - 1;
			fireLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			this.fireLayout.setLayoutParams(fireLayoutParams);

			RelativeLayout.LayoutParams framePanelParams4 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					(this.frameTop2.getHeight() - 2));
			framePanelParams4.leftMargin = fireWidth;
			framePanelParams4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			this.frameTop4.setLayoutParams(framePanelParams4);
			this.frameTop4.setVisibility(View.VISIBLE);

			RelativeLayout.LayoutParams framePanelParams3 = new RelativeLayout.LayoutParams(
					fireWidth, (this.frameTop2.getHeight()));

			framePanelParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			this.frameTop3.setLayoutParams(framePanelParams3);
			this.frameTop3.setVisibility(View.VISIBLE);

		}

	}

	/**
	 * Rebuilds the shared static faceList from face_arr, pairing text i with the name
	 * emotion(i+1), the numbering initFaceGrid also uses. Clearing the list first stops entries
	 * from doubling when another instance is created.
	 */
	private void loadFaceList() {
		final String[] faceArray = this.getResources().getStringArray(
				R.array.face_arr);
		faceList.clear();
		for (int i = 0; i < faceArray.length; i++) {
			faceList.add(new FaceItem(faceArray[i],
					("emotion" + (i + 1))));
		}
	}

	/**
	 * Chooses the menu labels from two families: the popmenu_cnname arrays when hasPopMenuExtra is
	 * set, and the popmenu_cmname arrays otherwise. Within a family, LiveUtils.popMenuFlag "0"
	 * forces the _z variant, "-1" chooses by game state, and any other value, null included,
	 * forces _f. The same four icons are used in every case.
	 */
	final void setupPopupMenu() {

		final int[] images = { R.drawable.br_sort, R.drawable.br_share,
				R.drawable.br_setnickname, R.drawable.br_cancel };
		String[] menuName;
		String tempGameState = "";
		// With no data yet, the game state is the empty string, which selects _f under flag "-1".
		if (liveData != null && liveData.gameState != null) {
			tempGameState = liveData.gameState;
		}

		if (hasPopMenuExtra) {
			if ("-1".equals(LiveUtils.popMenuFlag)) {
				// Because && binds tighter than ||, the 半场 check only qualifies the 结束 test. _f is
				// chosen for the listed not-started states, the empty state, any state containing
				// 完场, or a state containing 结束 with neither 第 nor 半场 in it; every other state gets
				// _z.
				if (tempGameState.equals("未开始") || tempGameState.equals("")
						|| tempGameState.startsWith("未开")
						|| tempGameState.contains("完场")
						|| (tempGameState.contains("结束") && !tempGameState
								.contains("第")) && !tempGameState.contains("半场")) {

					menuName = this.getResources().getStringArray(
							R.array.popmenu_cnname_f);
				} else {
					menuName = this.getResources().getStringArray(
							R.array.popmenu_cnname_z);
				}

			} else if ("0".equals(LiveUtils.popMenuFlag)) {
				menuName = this.getResources().getStringArray(
						R.array.popmenu_cnname_z);
			} else {
				menuName = this.getResources().getStringArray(
						R.array.popmenu_cnname_f);
			}

			listMorePanel.setAdapter(new PopMenuAdapter(appContext, menuName,
					images));

			// The item listener keeps the game state read at build time, so it sees that state
			// until setupPopupMenu runs again.
			listMorePanel.setOnItemClickListener(new CnPopMenuItemClickListener(this, tempGameState));
		} else {
			if ("-1".equals(LiveUtils.popMenuFlag)) {
				if (tempGameState.equals("未开始") || tempGameState.equals("")
						|| tempGameState.startsWith("未开")
						|| tempGameState.contains("完场")
						|| (tempGameState.contains("结束") && !tempGameState
								.contains("第")) && !tempGameState.contains("半场")) {
					menuName = this.getResources().getStringArray(
							R.array.popmenu_cmname_f);
				} else {
					menuName = this.getResources().getStringArray(
							R.array.popmenu_cmname_z);
				}

			} else if ("0".equals(LiveUtils.popMenuFlag)) {
				menuName = this.getResources().getStringArray(
						R.array.popmenu_cmname_z);
			} else {
				menuName = this.getResources().getStringArray(
						R.array.popmenu_cmname_f);
			}

			// If the adapter cannot be built, the error is ignored and the previous adapter stays
			// in place.
			try {
				listMorePanel.setAdapter(new PopMenuAdapter(appContext, menuName,
						images));
			} catch (Exception ex) {

			}
			listMorePanel.setOnItemClickListener(new CmPopMenuItemClickListener(this, tempGameState));
		}
	}

	/**
	 * Mirrors showListPanel: the list is hidden without an animation, and tab 7 gets back its
	 * unselected icon and grey text.
	 */
	final void hideListPanel() {
		if (listMorePanel == null) {
			return;
		}
		this.listMorePanel.setVisibility(View.GONE);
		this.subSub7PicUp.setImageResource(R.drawable.subsub7picup);
		this.subSub7WordDown.setTextColor(Color.parseColor("#858585"));
		isListShown = false;
	}

	/**
	 * Resets every tab except tabNum to the unselected look and never applies the selected look.
	 * For tabs 4 to 7, the first three tabs are left untouched, so choosing tab 5 while tab 2 is
	 * highlighted keeps tab 2 highlighted.
	 */
	private void selectTab(final int tabNum) {

		if (tabNum == 4 || tabNum == 5 || tabNum == 6 || tabNum == 7) {
		} else {
			if (tabNum != 1) {
				subSub1Layout.setBackgroundResource(R.drawable.toumingitem);
				subSub1PicUp.setImageResource(R.drawable.subsub1picup);
				subSub1WordDown.setTextColor(Color.parseColor("#858585"));
			}
			if (tabNum != 2) {
				subSub2Layout.setBackgroundResource(R.drawable.toumingitem);
				subSub2PicUp.setImageResource(R.drawable.subsub2picup);
				subSub2WordDown.setTextColor(Color.parseColor("#858585"));
			}

			if (tabNum != 3) {
				subSub3Layout.setBackgroundResource(R.drawable.toumingitem);
				subSub3PicUp.setImageResource(R.drawable.subsub3picup);
				subSub3WordDown.setTextColor(Color.parseColor("#858585"));
			}
		}
		if (tabNum != 4) {
			subSub4Layout.setBackgroundResource(R.drawable.toumingitem);
			subSub4PicUp.setImageResource(R.drawable.subsub4picup);
			subSub4WordDown.setTextColor(Color.parseColor("#858585"));
		}
		if (tabNum != 5) {
			subSub5Layout.setBackgroundResource(R.drawable.toumingitem);
			subSub5PicUp.setImageResource(R.drawable.subsub5picup);
			subSub5WordDown.setTextColor(Color.parseColor("#858585"));
		}
		if (tabNum != 6) {
			subSub6Layout.setBackgroundResource(R.drawable.toumingitem);
			subSub6PicUp.setImageResource(R.drawable.introduction);
			subSub6WordDown.setTextColor(Color.parseColor("#858585"));
		}
		if (tabNum != 7) {
			subSub7Layout.setBackgroundResource(R.drawable.toumingitem);
			subSub7PicUp.setImageResource(R.drawable.subsub7picup);
			subSub7WordDown.setTextColor(Color.parseColor("#858585"));
		}
	}

	/**
	 * Parses one JSON payload into liveData and refreshes the header. Any exception, such as a
	 * NumberFormatException from a non-numeric count, ends the update at that point and is only
	 * logged, so fields changed earlier in the call keep their new values.
	 */
	private void handleData(final String jsonStrData) {
		try {
			dataParser.parse(jsonStrData);

			liveData = dataParser.liveData;

			// When the payload reports any voice items, a message with hv set to 1 goes to
			// voiceHandler.
			if (liveData.voiceCount > 0) {
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("hv", 1);
				msg.setData(data);
				voiceHandler.sendMessage(msg);
			}

			// The count panel is shown only for a positive count, and anything above 1000 is
			// capped in the text. Example: "1500" shows 1000+, "37" shows 37, and "0" or empty
			// leaves the panel as it was.
			if (!TextUtils.isEmpty(liveData.zbNum)&&Integer.parseInt(liveData.zbNum) > 0) {
				this.zbNumPanel.setVisibility(View.VISIBLE);
				this.zbTextNum.setVisibility(View.VISIBLE);
				if(Integer.parseInt(liveData.zbNum) > 1000){
					this.zbTextNum.setText("1000+");
				}else{
				this.zbTextNum.setText(liveData.zbNum);
				}
			}

			onlineNumText.setText(liveData.onlineNum);
			commentNumText.setText(liveData.commentNum);
			titleText.setText(liveData.title);

			// Only status "1", "2" or "4" shows the team panel; any other status, null included,
			// hides it.
			if ("1".equals(liveData.status) ||
					"2".equals(liveData.status) ||
					"4".equals(liveData.status)) {

				titlePanelL.setVisibility(View.VISIBLE);

				hostNameText.setText(liveData.hostName);
				guestNameText.setText(liveData.guestName);
				// 进球的广告显示
				if (liveData.status.equals("2") && hasGoalPending) {
					try {
						if ((!"".equals(hostGoalText.getText()) && Integer
								.parseInt(hostGoalText.getText().toString()) < Integer
								.parseInt(liveData.hostGoal))
								|| (!"".equals(guestGoalText.getText()) && Integer
										.parseInt(guestGoalText.getText()
												.toString()) < Integer
										.parseInt(liveData.guestGoal))) {
							new Thread(new GoalAdRunnable(this)).start();

						}
					} catch (Exception ex) {
						Log.d("LiveContentActivity", "显示进球广告错误");
					}
				}
				hostGoalText.setText(liveData.hostGoal);
				guestGoalText.setText(liveData.guestGoal);

				// Support counts only go up: a value is shown when the box is empty or the new
				// value is larger, so shown 120 and received 118 keeps 120. The bar is redrawn
				// only when firstLoad is "0", and firstLoad is set to "0" only at the end of the
				// first pass, so the first payload never draws the bar.
				if ("".equals(hostSupportText.getText())
						|| Integer.parseInt(hostSupportText.getText()
								.toString()) < Integer.parseInt(liveData.hostSupport)) {
					hostSupportText.setText(liveData.hostSupport);
					if ("0".equals(LiveUtils.firstLoad)) { // 非第一次加载才来加载数据
						if (liveData != null && !"".equals(liveData.hostSupport)
								&& !"".equals(liveData.guestSupport)) {
							this.updateScoreBar(Integer.parseInt(liveData.hostSupport),
									Integer.parseInt(liveData.guestSupport));
						}
					}

				}
				if ("".equals(guestSupportText.getText())
						|| Integer.parseInt(guestSupportText.getText()
								.toString()) < Integer.parseInt(liveData.guestSupport)) {
					guestSupportText.setText(liveData.guestSupport);
					if ("0".equals(LiveUtils.firstLoad)) { // 非第一次加载才来加载数据
						if (liveData != null && !"".equals(liveData.hostSupport)
								&& !"".equals(liveData.guestSupport)) {
							this.updateScoreBar(Integer.parseInt(liveData.hostSupport),
									Integer.parseInt(liveData.guestSupport));
						}
					}
				}

				// The team info loader starts only on the first pass.
				if ("1".equals(LiveUtils.firstLoad)) {
					new Thread(new TeamInfoLoadRunnable(this)).start();

				}

				gameStateText.setText(liveData.gameState);

				// These extras are stored in LiveUtils, where the first-load block below checks
				// them.
				LiveUtils.hostExtra = liveData.hostExtra;
				LiveUtils.guestExtra = liveData.guestExtra;

			} else {

				titlePanelL.setVisibility(View.GONE);

			}
			// A non-empty match type outside the listed values sets hasPopMenuExtra, and null or
			// empty clears it. The menu is not rebuilt here; the flag takes effect on the next
			// setupPopupMenu call.
			if (liveData.matchType != null && !"".equals(liveData.matchType)
					&& !"0".equals(liveData.matchType) && !"1".equals(liveData.matchType)
					&& !"6".equals(liveData.matchType) && !"7".equals(liveData.matchType)
					&& !"8".equals(liveData.matchType) && !"9".equals(liveData.matchType)
					&& !"11".equals(liveData.matchType) && !"11".equals(liveData.matchType)
					&& !"13".equals(liveData.matchType) && !"17".equals(liveData.matchType)
					&& !"27".equals(liveData.matchType)) {
				hasPopMenuExtra = true;

			} else {
				hasPopMenuExtra = false;
			}

			// Runs while firstLoad is "1". The out-link panel is shown only if at least one link
			// is non-empty. The extra team loader starts only when both extras are non-empty, and
			// the first loader always starts. Setting firstLoad to "0" last means a payload that
			// throws earlier leaves it at "1", so the next payload tries this block again.
			if ("1".equals(LiveUtils.firstLoad)) {
				if ("".equals(liveData.outLink1) && "".equals(liveData.outLink2)) {
					this.titlePanelM.setVisibility(View.GONE);

				} else {
					this.titlePanelM.setVisibility(View.VISIBLE);

					LiveUtils.setLinkText(outLink1Text, liveData.outLink1);
					LiveUtils.setLinkText(outLink2Text, liveData.outLink2);

				}
				if (!TextUtils.isEmpty(LiveUtils.hostExtra) && !TextUtils.isEmpty(LiveUtils.guestExtra)) {
					this.startLoadTwo();
				}
				startLoadOne();
				LiveUtils.firstLoad = "0";
			}

		} catch (Exception e) {
			Log.e("LiveContentActivity", "JSONArray() " + e);
		}
	}

	/**
	 * Each call starts a fresh thread; handleData calls this only inside its first-load block.
	 */
	private void startLoadOne() {
		new Thread(new FirstLoadRunnable(this)).start();
	}

	/**
	 * Each call starts a fresh thread; it is started only when both team extras are present.
	 */
	private void startLoadTwo() {
		new Thread(new TeamExtraLoadRunnable(this)).start();
	}

	

	/**
	 * Undoes the registerReceiver call from onCreate; unregistering the same receiver twice would
	 * throw IllegalArgumentException.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(updateReceiver);
	}

	/**
	 * Although it is declared last, this field initialiser runs when the activity is constructed,
	 * so voiceHandler exists before handleData can use it.
	 */
	private VoiceHandler voiceHandler = new VoiceHandler(this);
	/**
	 * Recording state is kept on the activity with package visibility; it starts as not recording,
	 * with start time 0.
	 */
	boolean isRecording = false;
	long recordStartTime = 0;

}
