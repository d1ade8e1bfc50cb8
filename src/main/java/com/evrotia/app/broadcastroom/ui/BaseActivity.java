/*
 * Runs a live broadcast room screen: it reads the room's id and options from the launching intent,
 * loads room information and vote statistics over Volley, and repeats the statistics request every
 * 15 seconds while resumed. Parsed answers and comment results reach the UI through one Handler
 * keyed by the codes 0, 1, 10 and 20. Logo taps add local votes that redraw the support bar at
 * once and are posted after a 3-second countdown. A comment panel, inflated on first use, sends
 * text with inline emoji images or a recorded voice clip, and a checkbox streams live audio
 * through Vitamio, paused while a phone call is active.
 */
package com.evrotia.app.broadcastroom.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.evrotia.app.broadcastroom.R;
import com.evrotia.app.broadcastroom.adapter.EmojiAdapter;
import com.evrotia.app.broadcastroom.adapter.PageViewAdapter;
import com.evrotia.app.broadcastroom.data.BroadcastJsonParser;
import com.evrotia.app.broadcastroom.data.CancellableRunnable;
import com.evrotia.app.broadcastroom.data.CountdownTimer;
import com.evrotia.app.broadcastroom.data.DisplayUtils;
import com.evrotia.app.broadcastroom.data.StringResponseRequest;
import com.evrotia.app.broadcastroom.data.UploadUtils;
import com.evrotia.app.broadcastroom.data.WordCountWatcher;
import com.evrotia.app.broadcastroom.match.BroadcastConfig;
import com.evrotia.app.broadcastroom.model.Broadcast;
import com.evrotia.app.broadcastroom.model.Emoji;
import com.evrotia.app.broadcastroom.model.MenuItem2;
import com.evrotia.app.broadcastroom.model.TeamScore;
import com.evrotia.app.broadcastroom.model.UserAccount;
import com.evrotia.app.broadcastroom.view.RoomCanvasMenuDialog;
import com.squareup.picasso.Picasso;

import io.vov.vitamio.VitamioInstaller;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class BaseActivity extends FragmentActivity implements MediaPlayer.OnCompletionListener, View.OnClickListener,
	RadioGroup.OnCheckedChangeListener {
    /** 主客队logo及显示控件 */
    protected View rootView, headView, headTitles;
    protected TextView onlineUsersText, currentGameText, participateUsersText, hostNameText, guestNameText, hostScoreText,
	    guestScoreText, hostSupportText, guestSupportText;
    protected FrameLayout hostLogoContainer, guestLogoContainer;
    protected ImageView hostLogo, guestLogo, hostLogoCover, guestLogoCover;
    protected TextView gameSectionText, gameTimingText;

    /** 支持栏 */
    protected FrameLayout supportBarContainer;
    protected ImageView hostSupportBar, guestSupportBar, supportBarCursor;

    /** 表情面板 */
    protected ViewPager emojiPager;
    protected GridView emojiGrid;

    /**
     * emojiIndex is where the next page built by buildEmojiPages begins. emojiPageIndex is the
     * page the pager shows, and it maps a grid cell to a global emoji index.
     */
    protected int emojiIndex, emojiPageIndex;
    /**
     * Replaced on each logo tap; its finish posts the support request for that side.
     */
    protected CountdownTimer hostTapTimer, guestTapTimer;

    protected MediaRecorder recorder;
    protected MediaPlayer audioPlayer;
    protected File audioFile;
    protected RecordingTask amplitudeTask;
    protected ProgressTask progressTask;
    /**
     * Milliseconds since recording began. RecordingTask advances it in 200 ms steps, and
     * startRecordingUi resets it.
     */
    protected int recordElapsedMs;

    protected TextView shakeVotesText;
    protected FrameLayout shakeCover;
    protected long gameId;
    protected boolean hasAudio;
    protected int roomType;
    /**
     * Game state from the intent: 1 lets the audio box show when hasAudio is set, and 3 stops
     * pollTask from requesting stats.
     */
    protected int gameState;

    /**
     * Both widths are set in layout callbacks, and the support bar is drawn from them only once
     * both are non-zero.
     */
    protected int hostSupportBarWidth, cursorWidth;

    protected View footView;
    protected RadioGroup footTabGroup;

    protected CheckBox audioCheckBox;

    public ViewStub commentStub;

    public View commentPanel;

    public EditText commentEdit;

    protected TextView wordsLengthText, wordsMaxHint;

    protected ImageButton emotionButton, textButton, audioButton;

    protected View emojiContainer;

    protected RelativeLayout recordingHint;

    protected ImageView amplitudeImage;

    protected TextView recordingTimeText, audioInfoText;

    protected LinearLayout audioPlayerLayout;

    protected Button recordButton, sendButton, cancelButton;

    protected ImageButton playerControl;

    protected SeekBar playingProgress;

    /** 主数据及状态 */
    protected String roomName = "", hostName = "", guestName = "",
	    emceeName;

    /**
     * Set by the first applyRoomInfo so the team logos are requested only once.
     */
    protected boolean logosLoaded = false;
    /**
     * A new thread per onResume runs pollTask once; every later run comes from handler.
     */
    public Thread refreshThread;

    private io.vov.vitamio.MediaPlayer vitamioPlayer;
    private TelephonyManager telephonyManager;
    private CallStateListener phoneListener;

    public ArrayList<MenuItem2> chatItems;

    public interface BackKeyListener {
	public void handleBack(BaseActivity activity);
    }

    protected TeamScore roomStat = new TeamScore();
    protected Broadcast roomInfo = new Broadcast();

    protected UserAccount commentData = new UserAccount();

    public String logoBaseUrl = "";

    private Handler handler;
    public com.android.volley.RequestQueue requestQueue;

    /** 底部radiobutton按钮组id */
    protected int checkedTabId = R.id.radiobtn_for_broadcast;
    /** 计数 */
    public static int hostTapCount = 0, guestTapCount = 0;

    protected SpeechFragment roomFragment;
    protected CommentFragment chatFragment;
    protected FlowerPresentFragment flowerFragment;
    public ShakeFragment shakeFragment;
    public FragmentTransaction fragmentTransaction;
    /**
     * Maps a tab radio-button id to the fragment shown for it. setupFragments adds the live tab,
     * and switchFragment fills the others on first visit.
     */
    public SparseArray<Fragment> fragments;
    /**
     * Tab id of the fragment now shown; switchFragment hides it on the next switch.
     */
    public int currentFragmentKey;
    /**
     * vitamioPrepared is true from onPrepared until completion or error. prepareStarted is true
     * from prepareAsync until then, so togglePlayback never starts a second preparation while one
     * is pending.
     */
    private boolean vitamioPrepared = false;
    private boolean prepareStarted = false;

    protected boolean vitamioInstalled = false;
    /**
     * Set only when a call paused audio that was playing, so the end of a call resumes only what
     * it interrupted.
     */
    private boolean pausedByCall = false;
    private boolean audioPlaying = false;

    /**
     * When set, it takes over the back key after the comment panel is closed; otherwise back
     * finishes the activity.
     */
    public static BaseActivity.BackKeyListener exitHandler = null;

    protected ArrayList<Emoji> emojiList = new ArrayList<Emoji>();

    protected ArrayList<View> emojiPages = new ArrayList<View>();
    /**
     * Page indicator views. onEmojiPageSelected indexes this array by pager position, so positions
     * must stay below its length of two.
     */
    protected int[] emojiPageIds = new int[] { R.id.emoji_page_0, R.id.emoji_page_1 };
    /**
     * Emojis per page; each page also gets a delete key as its last cell.
     */
    protected final int emojiPageSize = 14;
    /**
     * Sent with each text comment as its parentId.
     */
    public long parentId = 0;

    /**
     * 轮询数据的任务
     */
    public CancellableRunnable pollTask = new CancellableRunnable() {
	@Override
	public void run() {
	    // The first run happens on refreshThread from onResume. Each run then reposts itself to
	    // handler, so later runs execute on the handler's thread every 15 s until onPause clears
	    // active.
	    if (active) {
		handler.postDelayed(this, 15000);
		// At game state 3 the loop keeps ticking but requests nothing.
		if (gameState != 3)
		    BaseActivity.this.requestQueue.add(buildStatRequest(gameId));
	    }
	}
    };

    public BaseActivity() {
	// Built in the constructor, so it binds to the thread that creates the activity. Codes 0 and 1
	// show parsed stats and info; 10 and 20 report a sent or failed comment.
	handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
		    applyRoomStat((TeamScore) msg.obj);
		    break;
		case 1:
		    applyRoomInfo((Broadcast) msg.obj);
		    break;
		case 10:
		    Toast.makeText(BaseActivity.this, "发送成功！", Toast.LENGTH_SHORT).show();
		    hideKeyboard();
		    commentPanel.setVisibility(View.GONE);
		    // Brings back the audio box under the same rule as updateAudioCheckBox.
		    if (hasAudio && gameState == 1)
			audioCheckBox.setVisibility(View.VISIBLE);

		    // Expects the chat tab's fragment, which switchFragment adds under the tag chat, to
		    // exist and hold a reply view.
		    getSupportFragmentManager().findFragmentByTag("chat").getView().findViewById(R.id.reply).setVisibility(View.VISIBLE);
		    break;
		case 20:
		    Toast.makeText(BaseActivity.this, "发送失败，请稍后再试！", Toast.LENGTH_SHORT).show();
		    break;
		default:
		    break;
		}
	    }
	};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(this);
	// The tap counts are static, so they are zeroed only on a fresh start and keep their values
	// when the activity is recreated.
	if (savedInstanceState == null) {
	    hostTapCount = 0;
	    guestTapCount = 0;
	}

	gameId = getIntent().getLongExtra("gameId", 0);
	hasAudio = getIntent().getBooleanExtra("hasAudio", false);
	roomType = getIntent().getIntExtra("roomType", 0);
	emceeName = getIntent().getStringExtra("emcee");
	// Defaults to 2 when absent; only state 1 shows the audio box.
	gameState = getIntent().getIntExtra("gameSt", 2);
	roomName = getIntent().getExtras().getString("roomName");

	// The sid is made once and kept in preferences, and sendAudioComment reads it back.
	if (!getSharedPreferences("app_prefs", MODE_PRIVATE).contains("sid")) {
	    generateSid();
	}

	// Monitor Phone call events
	telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	phoneListener = new CallStateListener();
	// Registered here and removed in onDestroy; call events pause and resume the stream.
	telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * sid构成："3" + 秒级时间戳的后9位
     */
    private void generateSid() {
	String tempSid = String.valueOf(System.currentTimeMillis() / 1000);
	SharedPreferences.Editor sidEditor = getSharedPreferences("app_prefs", MODE_PRIVATE).edit();
	// Keeps the last 9 digits of the second count, so the count needs at least 9 digits. A
	// 10-digit count loses its first digit, and the result is 10 characters.
	sidEditor.putString("sid", "3" + tempSid.substring(tempSid.length() - 9));
	sidEditor.commit();
    }

    // 在inflate完相应的activity主布局后，应调用此方法绑定主要的view组件
    protected void bindRootViews(int layoutId) {
	// rootView is a separate inflated copy. Every lookup below uses the activity's own views, so
	// setContentView must already have run.
	rootView = View.inflate(this, layoutId, null);
	headView = findViewById(R.id.broadcast_room_head);
	headTitles = headView.findViewById(R.id.broadcast_room_head_titles);

	onlineUsersText = (TextView) headView
		.findViewById(R.id.broadcast_room_online_users);
	currentGameText = (TextView) headView
		.findViewById(R.id.broadcast_room_current_game);
	participateUsersText = (TextView) headView
		.findViewById(R.id.broadcast_room_participate_users);
	hostNameText = (TextView) headView.findViewById(R.id.broadcast_room_host_name);
	guestNameText = (TextView) headView.findViewById(R.id.broadcast_room_guest_name);
	hostScoreText = (TextView) headView.findViewById(R.id.host_score);
	guestScoreText = (TextView) headView.findViewById(R.id.guest_score);
	hostSupportText = (TextView) headView.findViewById(R.id.host_support_users);
	guestSupportText = (TextView) headView.findViewById(R.id.guest_support_users);

	hostLogoContainer = (FrameLayout) headView.findViewById(R.id.host_logo_container);
	guestLogoContainer = (FrameLayout) headView.findViewById(R.id.guest_logo_container);
	hostLogo = (ImageView) headView.findViewById(R.id.broadcast_room_host_logo);
	guestLogo = (ImageView) headView.findViewById(R.id.broadcast_room_guest_logo);
	hostLogoCover = (ImageView) headView
		.findViewById(R.id.broadcast_room_host_logo_cover_light);
	guestLogoCover = (ImageView) headView
		.findViewById(R.id.broadcast_room_guest_logo_cover_light);

	gameSectionText = (TextView) headView.findViewById(R.id.broadcast_room_game_section);
	gameTimingText = (TextView) headView.findViewById(R.id.broadcast_room_game_timing);

	// 支持栏
	supportBarContainer = (FrameLayout) headView.findViewById(R.id.support_bar_container);
	hostSupportBar = (ImageView) headView.findViewById(R.id.host_support_bar);
	guestSupportBar = (ImageView) headView.findViewById(R.id.guest_support_bar);
	supportBarCursor = (ImageView) headView.findViewById(R.id.support_bar_cursor);

	audioCheckBox = (CheckBox) findViewById(R.id.play_audio_broadcast);
	// 留言面板
	commentStub = (ViewStub) findViewById(R.id.make_words_stub);
	// 摇一摇
	shakeCover = (FrameLayout) findViewById(R.id.shake_cover);
	shakeVotesText = (TextView) findViewById(R.id.shake_votes);

	footView = findViewById(R.id.broadcast_room_foot);
	footTabGroup = (RadioGroup) findViewById(R.id.foot_tab_group);

	// The logos stay disabled until applyRoomInfo sees both team names, and the tabs stay disabled
	// until the first stats arrive.
	hostLogo.setEnabled(false);
	guestLogo.setEnabled(false);
	DisplayUtils.setGroupEnabled(footTabGroup, false);

	// Each listener records its own view's width and redraws the bar only when the other width is
	// already known, so the first draw waits until both views are laid out, whichever finishes
	// last. Both listeners stay registered and also run on later layout passes.
	ViewTreeObserver vto = supportBarContainer.getViewTreeObserver();
	vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	    @Override
	    public void onGlobalLayout() {
		hostSupportBarWidth = supportBarContainer.getWidth();
		if (cursorWidth != 0) {
		    updateVoteBar(roomStat.page + hostTapCount,
			    roomStat.totalPages + guestTapCount);
		}
	    }
	});

	ViewTreeObserver vto2 = supportBarCursor.getViewTreeObserver();
	vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	    @Override
	    public void onGlobalLayout() {
		cursorWidth = supportBarCursor.getWidth();
		if (hostSupportBarWidth != 0) {
		    updateVoteBar(roomStat.page + hostTapCount,
			    roomStat.totalPages + guestTapCount);
		}
	    }
	});
    }

    /**
     * 展开留言面板，并做相关控件的绑定
     */
    public void showCommentPanel() {
	// The stub inflates only once; later calls just show the panel, so listeners and emoji pages
	// are bound a single time.
	if (commentPanel == null) {
	    commentPanel = commentStub.inflate();
	    commentEdit = (EditText) commentPanel.findViewById(R.id.edit_comment);
	    wordsLengthText = (TextView) commentPanel.findViewById(R.id.comment_words_length);
	    wordsMaxHint = (TextView) commentPanel.findViewById(R.id.words_max_hint);
	    emotionButton = (ImageButton) commentPanel.findViewById(R.id.make_comment_emotion);
	    textButton = (ImageButton) commentPanel.findViewById(R.id.make_comment_text);
	    emojiContainer = commentPanel.findViewById(R.id.emoji_container);
	    emojiPager = (ViewPager) commentPanel.findViewById(R.id.emoji_pager);
	    recordingHint = (RelativeLayout) commentPanel.findViewById(R.id.recording_hint);
	    amplitudeImage = (ImageView) commentPanel
		    .findViewById(R.id.recording_amplitude_hint);
	    recordingTimeText = (TextView) commentPanel.findViewById(R.id.recording_time_hint);
	    audioPlayerLayout = (LinearLayout) commentPanel.findViewById(R.id.chat_audio_player);
	    audioInfoText = (TextView) commentPanel.findViewById(R.id.audio_info);
	    recordButton = (Button) commentPanel.findViewById(R.id.record_comment);
	    sendButton = (Button) commentPanel.findViewById(R.id.comment_send);
	    cancelButton = (Button) commentPanel.findViewById(R.id.comment_cancle);
	    audioButton = (ImageButton) commentPanel.findViewById(R.id.make_comment_audio);
	    playerControl = (ImageButton) commentPanel.findViewById(R.id.player_controller);
	    playingProgress = (SeekBar) commentPanel.findViewById(R.id.audio_playing_progress);
	    audioButton.setVisibility(View.GONE);

	    bindCommentListeners();
	}
	commentPanel.setVisibility(View.VISIBLE);
    }

    protected void setupListeners() {
	// Fragments must exist before the tabs can switch them. The broadcast tab is checked before
	// the group listener is attached, so that check does not run onCheckedChanged.
	setupFragments();
	// 初始化底部选项卡
	((RadioButton) findViewById(R.id.radiobtn_for_broadcast)).setChecked(true);
	footTabGroup.setOnCheckedChangeListener(this);

	hostLogo.setOnClickListener(this);
	guestLogo.setOnClickListener(this);
	audioCheckBox.setOnCheckedChangeListener(new AudioSwitchListener(this));

	setupMenuItems(roomType, hasAudio);
	updateAudioCheckBox(hasAudio, gameState);

	// Initial info and stats; after this, pollTask refreshes only the stats.
	requestQueue.add(buildInfoRequest(gameId));
	requestQueue.add(buildStatRequest(gameId));
    }

    protected void setupFragments() {
	ensureRoomFragment();
	// The room's information may answer (on Volley's thread) before the fragment's view is made,
	// and its speeches are asked for through the fragment's room.
	roomFragment.roomActivity = this;
	fragments = new SparseArray<Fragment>();
	fragments.put(R.id.radiobtn_for_broadcast, roomFragment);

	fragmentTransaction = getSupportFragmentManager().beginTransaction();
	fragmentTransaction.add(R.id.broadcast_room_fragment_container, roomFragment, "live")
		.commit();
	currentFragmentKey = R.id.radiobtn_for_broadcast;
    }

    protected void updateAudioCheckBox(boolean hasAudio, int gameSt) {
	// With audio, the box is shown only for state 1 and is otherwise left as the layout has it;
	// without audio it is removed.
	if (hasAudio) {
	    if (gameSt == 1)
		audioCheckBox.setVisibility(View.VISIBLE);
	} else {
	    audioCheckBox.setVisibility(View.GONE);
	}
    }

    protected boolean initVitamio() {
	try {
	    // Throws when the plugin is missing or incompatible. Both cases offer the download dialog
	    // and return false without making a player.
	    VitamioInstaller.checkVitamioInstallation(this);
	    // Set before the player is built, so AudioSwitchListener skips this method on later
	    // toggles.
	    vitamioInstalled = true;

	} catch (VitamioInstaller.VitamioNotCompatibleException e) {
	    showVitamioDownloadDialog();
	    return false;
	} catch (VitamioInstaller.VitamioNotFoundException e) {
	    showVitamioDownloadDialog();
	    return false;
	}
	try {
	    vitamioPlayer = new io.vov.vitamio.MediaPlayer(this);
	    // The stream path is built from roomInfo.viewCount, which the information request fills.
	    // At 0 or less, only a message is shown and the player gets no source.
	    if (roomFragment != null) {

		if (roomInfo.viewCount > 0)
		    vitamioPlayer.setDataSource("http://live.media.example/channel/"
			    + roomInfo.viewCount + "/" + roomInfo.viewCount + ".m3u8");
		else
		    Toast.makeText(this, "抱歉，本场直播音频播放遇到问题！", Toast.LENGTH_SHORT)
			    .show();

	    } else {
		vitamioPlayer.setDataSource("");
	    }
	} catch (Exception e) {
	    // A failure while building or setting the source only shows a message; the method still
	    // attaches the listeners and returns true.
	    Toast.makeText(this, "抱歉，本场直播音频播放遇到问题，请稍后再试！", Toast.LENGTH_SHORT).show();
	}

	vitamioPlayer
	.setOnPreparedListener(new io.vov.vitamio.MediaPlayer.OnPreparedListener() {
	    @Override
	    public void onPrepared(io.vov.vitamio.MediaPlayer mp) {
		vitamioPrepared = true;
		mp.start();
		audioPlaying = true;
	    }
	});
	vitamioPlayer
	.setOnCompletionListener(new io.vov.vitamio.MediaPlayer.OnCompletionListener() {
	    @Override
	    public void onCompletion(io.vov.vitamio.MediaPlayer mp) {
		prepareStarted = false;
		vitamioPrepared = false;
		audioPlaying = false;
		mp.release();
	    }
	});
	vitamioPlayer.setOnErrorListener(new io.vov.vitamio.MediaPlayer.OnErrorListener() {
	    @Override
	    public boolean onError(io.vov.vitamio.MediaPlayer mp, int what, int extra) {
		prepareStarted = false;
		vitamioPrepared = false;
		audioPlaying = false;
		mp.release();
		return false;
	    }
	});
	return true;
    }

    private void showVitamioDownloadDialog() {
	// Picks the plugin package for the CPU variant the library reports, and falls back to the
	// ARMv7 NEON build for any other value.
	String pkgName = "Vitamio_Plugin_ARMv7NEON.apk";
	String compatibleVesion = VitamioInstaller.getCompatiblePackage();
	if (compatibleVesion.equals("io.vov.vitamio.v6")) {
	    pkgName = "Vitamio_Plugin_ARMv6.apk";
	} else if (compatibleVesion.equals("io.vov.vitamio.v6vfp")) {
	    pkgName = "Vitamio_Plugin_ARMv6VFP.apk";
	} else if (compatibleVesion.equals("io.vov.vitamio")) {
	    pkgName = "Vitamio_Plugin_ARMv7NEON.apk";
	} else if (compatibleVesion.equals("io.vov.vitamio.v7vfpv3")) {
	    pkgName = "Vitamio_Plugin_ARMv7.apk";
	}
	final String packageUrl = "http://plugins.example/" + pkgName;
	View mlayout = LayoutInflater.from(this).inflate(R.layout.download_vitamio, null);
	Button downloanBtn = (Button) mlayout.findViewById(R.id.downloadBtn);
	Button cancelBtn = (Button) mlayout.findViewById(R.id.cancelBtn);
	final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	dialog.setTitle("请先下载并安装解码插件").setView(mlayout);
	final AlertDialog mDialog = dialog.create();
	mDialog.show();
	downloanBtn.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
			.parse(packageUrl));
		browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(browserIntent);
		mDialog.dismiss();
	    }
	});
	cancelBtn.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		mDialog.dismiss();
	    }
	});

    }

    protected void onPausePlayback() {
	// A stream that is still preparing is not paused; onPrepared will start it anyway.
	if (vitamioPrepared) {
	    pauseAudio();
	}

    }

    protected void togglePlayback() {

	// A prepared or preparing stream is simply started. Otherwise a new player is made and
	// prepared asynchronously, and onPrepared starts it.
	if (vitamioPrepared || prepareStarted) {
	    resumeAudio();
	} else if (initVitamio()) {
	    vitamioPlayer.prepareAsync();
	    prepareStarted = true;
	}
    }

    private class CallStateListener extends PhoneStateListener {
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
	    switch (state) {
	    case TelephonyManager.CALL_STATE_RINGING:
		// Ringing and an active call both pause audio only if it is playing.
		if (audioPlaying) {
		    pauseAudio();
		    pausedByCall = true;
		}
		break;
	    case TelephonyManager.CALL_STATE_OFFHOOK:
		if (audioPlaying) {
		    pauseAudio();
		    pausedByCall = true;
		}
		break;
	    case TelephonyManager.CALL_STATE_IDLE:
		if (pausedByCall) {
		    resumeAudio();
		    pausedByCall = false;
		}
		break;
	    }
	}
    }

    /**
     * Callers first check vitamioPrepared or audioPlaying, and both are set only after a player
     * exists.
     */
    private void pauseAudio() {
	vitamioPlayer.pause();
	audioPlaying = false;
    }

    private void resumeAudio() {
	vitamioPlayer.start();
	audioPlaying = true;
    }

    // 一些评论面板控件的监听
    protected void bindCommentListeners() {
	emotionButton.setOnClickListener(this);
	textButton.setOnClickListener(this);
	audioButton.setOnClickListener(this);
	playerControl.setOnClickListener(this);
	sendButton.setOnClickListener(this);
	cancelButton.setOnClickListener(this);
	commentEdit.setOnClickListener(this);
	commentEdit.addTextChangedListener(new WordCountWatcher(commentEdit, wordsLengthText, 300));

	// A disabled indicator marks the current page; page 0 is selected at the start.
	findViewById(R.id.emoji_page_0).setEnabled(false);
	// 读取表情并显示，支持多页
	addEmojis(BroadcastConfig.emojiResIds, BroadcastConfig.emojiAliases);
	// Emojis and pages are built here only once, because this method runs only from the first
	// showCommentPanel.
	buildEmojiPages();
	emojiPager.setAdapter(new PageViewAdapter(emojiPages));
	emojiPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	    @Override
	    public void onPageScrollStateChanged(int arg0) {
	    }

	    @Override
	    public void onPageScrolled(int arg0, float arg1, int arg2) {
	    }

	    @Override
	    public void onPageSelected(int position) {
		onEmojiPageSelected(position);
	    }
	});

	recordButton.setOnTouchListener(new View.OnTouchListener() {
	    @Override
	    public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		    // A second press while recording is ignored.
		    if (!recording) {
			startRecordingUi();
			startRecording();
		    }

		    break;
		case MotionEvent.ACTION_UP:
		    stopRecording();
		    // A release before 2 whole seconds deletes the clip: 1800 ms gives 1 and is dropped,
		    // while 2000 ms gives 2 and is kept. If startRecording failed, recording stayed false
		    // and the elapsed time stayed 0, so this takes the delete path, which checks for a
		    // null file.
		    if (recordElapsedMs / 1000 < 2) {
			deleteShortRecording();
		    } else {
			preparePlayback(audioFile.getAbsolutePath());
		    }
		    recordingHint.setVisibility(View.GONE);

		    break;
		}
		// Returning false leaves the button's own touch handling in place.
		return false;
	    }
	});
    }

    protected void onEmojiPageSelected(int position) {
	emojiPageIndex = position;

	for (int i = 0; i < emojiPageIds.length; i++) {
	    findViewById(emojiPageIds[i]).setEnabled(true);
	}
	findViewById(emojiPageIds[position]).setEnabled(false);
    }

    protected void addEmojis(int[] resIds, String[] aliases) {
	// Iterates over aliases, so resIds must be at least as long.
	for (int i = 0; i < aliases.length; i++) {
	    emojiList.add(new Emoji(resIds[i], aliases[i]));
	}
    }

    protected ArrayList<Emoji> getEmojiPage(int beginIndex) {
	ArrayList<Emoji> emojis = new ArrayList<Emoji>();
	// Takes up to 14 emojis from beginIndex and appends a delete key. With 20 emojis, page 0 holds
	// 0–13 plus delete (15 cells), and page 1 holds 14–19 plus delete (7 cells).
	for (int i = beginIndex; i < beginIndex + emojiPageSize && i < emojiList.size(); i++) {
	    emojis.add(emojiList.get(i));
	}
	emojis.add(new Emoji(R.drawable.emoji_delete, ""));
	return emojis;
    }

    protected void buildEmojiPages() {
	// emojiIndex is a field, so pages already built are not rebuilt; each pass adds one grid per
	// 14 emojis.
	while (emojiIndex < emojiList.size()) {
	    emojiGrid = (GridView) View.inflate(this, R.layout.emoji_page, null);
	    emojiGrid.setAdapter(new EmojiAdapter(getEmojiPage(emojiIndex)));
	    emojiPages.add(emojiGrid);

	    emojiGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		    // The last cell is always the delete key, which sends a delete key press to the edit
		    // box.
		    if (position == parent.getCount() - 1) {
			commentEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_DEL));
		    } else {
			// Maps the cell to a global index through the page the pager shows: position 3 on page
			// 1 gives 3 + 14 = 17.
			insertEmoji(position + emojiPageSize * emojiPageIndex);
		    }
		}
	    });

	    emojiIndex += emojiPageSize;
	}
    }

    protected void insertEmoji(int position) {
	// Indexes the same BroadcastConfig arrays that were given to addEmojis, so the global index
	// lines up.
	Drawable d = getResources().getDrawable(BroadcastConfig.emojiResIds[position]);
	// Scales the image to 70%, so 40 x 40 px becomes 28 x 28.
	d.setBounds(0, 0, (int) (d.getIntrinsicWidth() * .7f),
		(int) (d.getIntrinsicHeight() * .7f));

	// The text stays the alias while the span draws the image over all of it, so the sent comment
	// holds the alias.
	SpannableString ss = new SpannableString(BroadcastConfig.emojiAliases[position]);
	ss.setSpan(new ImageSpan(d), 0, BroadcastConfig.emojiAliases[position].length(),
		Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	commentEdit.getText().insert(commentEdit.getSelectionStart(), ss);
    }

    protected void setupMenuItems(int roomType, boolean hasAudio) {
	chatItems = new ArrayList<MenuItem2>();
	chatItems.add(new MenuItem2(R.drawable.click_share, R.string.menu_share));
	chatItems.add(new MenuItem2(R.drawable.click_more, R.string.menu_more));
    }

    protected void deleteShortRecording() {
	// Also runs when startRecording could not create a file.
	if (audioFile != null) {
	    audioFile.delete();
	}
	recordingTimeText.setText("录音时间太短！");
	amplitudeImage.setImageResource(R.drawable.audio_warning);
	// Fades the warning out over 2 s.
	AlphaAnimation animation = new AlphaAnimation(1, 0);
	animation.setDuration(2000);
	recordingHint.startAnimation(animation);
    }

    protected void startRecordingUi() {
	// Zeroed before startRecording launches RecordingTask, which counts up from here.
	recordElapsedMs = 0;
	amplitudeImage.setImageResource(R.drawable.amplitude_01);
	recordingTimeText.setText("0秒");
	recordingHint.setVisibility(View.VISIBLE);
    }

    protected void playAudioFrom(int msec) {
	// Resumes from the seek bar's position. A paused clip continues where it stopped, and a
	// finished one, reset to 0 by onCompletion, starts over.
	audioPlayer.seekTo(msec);
	audioPlayer.start();
	audioPlayingNow = true;
	// Cancel, which deletes the clip, stays disabled until playback pauses or completes.
	cancelButton.setEnabled(false);
	// An AsyncTask runs only once, so each play gets a new ProgressTask.
	progressTask = new ProgressTask();
	progressTask.execute();
    }

    protected void stopPlaybackUi() {
	// Pause rather than stop keeps the player prepared for the next seekTo and start.
	audioPlayer.pause();
	audioPlayingNow = false;
	cancelButton.setEnabled(true);
	// The poll loop also ends because audioPlayingNow is now false.
	progressTask.cancel(true);
    }

    protected void preparePlayback(String source) {
	// Only one player is kept; a new clip releases the previous one.
	if (audioPlayer != null) {
	    audioPlayer.release();
	}
	audioPlayer = new MediaPlayer();
	audioPlayer.setOnCompletionListener(this);
	try {
	    audioPlayer.setDataSource(source);
	    // Synchronous prepare, so the duration is known right after. On failure the player is
	    // dropped, and the panel keeps showing the record button.
	    audioPlayer.prepare();
	} catch (Exception e) {
	    audioPlayer.release();
	    audioPlayer = null;
	    Toast.makeText(this, "抱歉，录音无法播放！", Toast.LENGTH_SHORT).show();
	    return;
	}
	// The duration in ms is divided as an int before rounding, so 2500 ms shows 2. The size is
	// whole kilobytes, so 5000 bytes shows 4KB.
	audioInfoText.setText(Math.round(audioPlayer.getDuration() / 1000) + "秒 | "
		+ audioFile.length() / 1024 + "KB");
	// The seek bar counts in ms, matching the getCurrentPosition values that ProgressTask polls.
	playingProgress.setMax(audioPlayer.getDuration());
	recordButton.setVisibility(View.GONE);
	audioPlayerLayout.setVisibility(View.VISIBLE);
	cancelButton.setVisibility(View.VISIBLE);

	// Lets playerControl start playback.
	audioRecorded = true;
    }

    /**
     * recording is true from a successful start until stopRecording, and it ends RecordingTask's
     * loop. audioRecorded enables the player button, and audioPlayingNow drives ProgressTask's
     * loop. Background tasks read these fields.
     */
    boolean recording = false, audioRecorded = false, audioPlayingNow = false;

    protected void stopRecording() {
	// A second stop, or a stop after a failed start, does nothing.
	if (!recording) {
	    return;
	}
	recording = false;
	// Cancels the amplitude poller before the recorder is released. The loop also checks recording
	// and breaks on an IllegalStateException from getMaxAmplitude.
	amplitudeTask.cancel(true);
	try {
	    recorder.stop();
	} catch (RuntimeException e) {
	    // 录音过短时 stop 会抛出异常，文件随后按过短录音删除
	}
	recorder.release();
    }

    @SuppressLint("NewApi")
    protected void startRecording() {
	recorder = new MediaRecorder();

	recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
	// AMR narrowband in a raw AMR file, matching the .amr suffix below.
	recorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
	recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

	String recordDir = Environment.getExternalStorageDirectory().getAbsoluteFile()
		+ "/sportapp/audios/recorded/";
	File path = new File(recordDir);
	// Creates the folder under external storage if it is missing; createTempFile gives each clip a
	// unique name that starts with chat.
	path.mkdirs();

	try {
	    audioFile = File.createTempFile("chat", ".amr", path);
	} catch (Exception e) {
	    // Each failure path releases the recorder and returns with recording still false, so
	    // lifting the finger treats the attempt as too short.
	    audioFile = null;
	    recorder.release();
	    Toast.makeText(this, "抱歉，暂时无法录音！", Toast.LENGTH_SHORT).show();
	    return;
	}
	recorder.setOutputFile(audioFile.getAbsolutePath());
	try {
	    recorder.prepare();
	} catch (Exception e) {
	    recorder.release();
	    Toast.makeText(this, "抱歉，暂时无法录音！", Toast.LENGTH_SHORT).show();
	    return;
	}
	recorder.start();
	recording = true;
	amplitudeTask = new RecordingTask();
	// From API 11, the poller runs on a new cached pool instead of AsyncTask's default serial
	// executor, so it does not queue behind other AsyncTasks.
	if (Build.VERSION.SDK_INT >= 11) {
	    amplitudeTask.executeOnExecutor(Executors.newCachedThreadPool());
	} else {
	    amplitudeTask.execute();
	}
    }

    protected void applyRoomInfo(Broadcast information) {
	hostNameText.setText(information.hostTeam);
	guestNameText.setText(information.guestTeam);
	currentGameText.setText(information.description);

	// An end time above 0 takes priority. Otherwise a start time in the future, in ms like
	// currentTimeMillis, means not started, and anything else counts as live. The section text is
	// hidden in all three cases.
	if (information.endTime > 0) {
	    gameSectionText.setVisibility(View.GONE);
	    gameTimingText.setText("已结束");
	} else if (information.startTime > System.currentTimeMillis()) {
	    gameSectionText.setVisibility(View.GONE);
	    gameTimingText.setText("未开始");
	} else {
	    gameSectionText.setVisibility(View.GONE);
	    gameTimingText.setText("直播中");
	}
	// Logo taps are enabled only when both team names are non-blank.
	if (!information.hostTeam.trim().equals("")
		&& !information.guestTeam.trim().equals("")) {
	    hostLogo.setEnabled(true);
	    guestLogo.setEnabled(true);
	}
	hostName = information.hostTeam;
	guestName = information.guestTeam;
	// Runs once. logosLoaded is set even when encoding fails, so no retry follows.
	if (!logosLoaded) {
	    try {
		// Room types other than 1, 2, 23 and 24 leave logoBaseUrl as it was, which is empty by
		// default.
		resolveLogoBase(roomType);
		// Each team name is URL-encoded as UTF-8 and given a .png suffix under the base.
		Picasso.with(this).load(logoBaseUrl
			+ URLEncoder.encode(information.hostTeam, "UTF-8") + ".png")
			.into(hostLogo);
		Picasso.with(this).load(logoBaseUrl
			+ URLEncoder.encode(information.guestTeam, "UTF-8") + ".png")
			.into(guestLogo);
	    } catch (UnsupportedEncodingException e) {
		e.printStackTrace();
	    }
	    logosLoaded = true;
	}
    }

    private void resolveLogoBase(int roomType) {
	switch (roomType) {
	case 1:
	    logoBaseUrl = "http://cache.example/now/logo/basket_team_round/";
	    break;
	case 2:
	    logoBaseUrl = "http://cache.example/now/logo/soccer_team_round/";
	    break;
	case 23:
	    logoBaseUrl = "http://cache.example/now/logo/snooker_player_round/";
	    break;
	case 24:
	    logoBaseUrl = "http://cache.example/now/logo/tennis_player_round/";
	    break;
	}
    }

    protected void applyRoomStat(TeamScore stat) {
	// The stat's page and totalPages carry the host and guest support. Local taps are added on top
	// so they show before the server counts them.
	onlineUsersText.setText("在线 : " + stat.type);
	participateUsersText.setText("参与 : " + stat.count);
	hostSupportText.setText("" + (stat.page + hostTapCount));
	guestSupportText.setText("" + (stat.totalPages + guestTapCount));
	updateVoteBar(stat.page + hostTapCount, stat.totalPages + guestTapCount);

	// The tabs become usable once the first stats arrive.
	DisplayUtils.setGroupEnabled(footTabGroup, true);
    }

    /** 更新支持栏 */
    protected void updateVoteBar(int hostSupportCount, int guestSupportCount) {
	// 票数相等或相差25倍以上时按固定比例显示
	if (hostSupportCount == guestSupportCount) {
	    hostSupportCount = 1;
	    guestSupportCount = 1;
	} else {
	    // Examples: 100 vs 3 gives 100/3 = 33, clamped to 25:1. 0 vs 7 gives 1:25. 49 vs 2 gives
	    // an integer 24, so the weights stay 49:2. 0 vs 0 counts as equal and draws 1:1.
	    if (guestSupportCount == 0 || (hostSupportCount / guestSupportCount) >= 25) {
		hostSupportCount = 25;
		guestSupportCount = 1;
	    }
	    if (hostSupportCount == 0 || (guestSupportCount / hostSupportCount) >= 25) {
		guestSupportCount = 25;
		hostSupportCount = 1;
	    }
	}

	// Zero widths with the counts as weights split the bar in proportion, so 10 and 3 give the
	// host bar 10/13 of the width.
	LinearLayout.LayoutParams hostBarParams = new LinearLayout.LayoutParams(0,
		LinearLayout.LayoutParams.WRAP_CONTENT, hostSupportCount);
	LinearLayout.LayoutParams guestBarParams = new LinearLayout.LayoutParams(0,
		LinearLayout.LayoutParams.WRAP_CONTENT, guestSupportCount);
	FrameLayout.LayoutParams cursorParams = new FrameLayout.LayoutParams(
		FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

	hostBarParams.gravity = Gravity.CENTER_VERTICAL;
	guestBarParams.gravity = Gravity.CENTER_VERTICAL;
	cursorParams.gravity = Gravity.CENTER_VERTICAL;

	// Reads the laid-out widths; before layout both are 0 and the cursor sits at 0. The layout
	// listeners redraw it once real widths exist.
	cursorParams.leftMargin = computeCursorMargin(supportBarContainer.getWidth(),
		supportBarCursor.getWidth(), hostSupportCount, guestSupportCount);

	hostSupportBar.setLayoutParams(hostBarParams);
	guestSupportBar.setLayoutParams(guestBarParams);
	supportBarCursor.setLayoutParams(cursorParams);
    }

    protected int computeCursorMargin(int supportBarContainerWidth, int supportBarCursorWidth,
	    int hostCount, int guestCount) {
	if (hostCount == guestCount) {
	    // Equal counts centre the cursor.
	    return (supportBarContainerWidth - supportBarCursorWidth) / 2;
	}
	// Otherwise the cursor's middle sits at the host's share of the width. Width 500, cursor 20
	// and counts 10 and 3 give (int)(500 × 10 / 13) − 10 = 384 − 10 = 374.
	return (int) (supportBarContainerWidth * (float) hostCount / (hostCount + guestCount)) - supportBarCursorWidth / 2;
    }

    protected void sendComment() {

	// Nickname, else user name, else a default.
	commentData.name = getSharedPreferences("app_prefs", MODE_PRIVATE).getString("nickname",
		getSharedPreferences("app_prefs", MODE_PRIVATE).getString("user_name", "网友"));
	commentData.phone = "15000000000";
	// UserAccount fields are reused as the comment payload. postComment sends name as nickname,
	// phone as mobile, address as the content, level as from, and balance as parentId.
	commentData.address = commentEdit.getText().toString();
	commentData.level = 3;
	commentData.balance = parentId;
	// Sends in the background; the outcome comes back as handler message 10 or 20.
	new CommentTask(commentData).execute(gameId);

    }

    protected void sendAudioComment() {
	try {
	    StringBuilder dataBuilder = new StringBuilder();
	    // Only the nickname is URL-encoded; the other values are numbers or are used as stored.
	    dataBuilder.append("n="
		    + URLEncoder.encode(
			    getSharedPreferences("app_prefs", MODE_PRIVATE).getString(
				    "nickname", "网友"), "UTF-8"));
	    dataBuilder.append("&p=c&lid=" + gameId);
	    dataBuilder.append("&sid="
		    + getSharedPreferences("app_prefs", MODE_PRIVATE).getString("sid",
			    "3245687925"));
	    // c carries the clip length in whole seconds, computed the same way as in preparePlayback.
	    dataBuilder.append("&eid=0&c=" + Math.round(audioPlayer.getDuration() / 1000));

	    new UploadTask(audioFile).execute(dataBuilder.toString());

	} catch (UnsupportedEncodingException e1) {
	    e1.printStackTrace();
	}

    }

    private class CommentTask extends AsyncTask<Long, Void, Boolean> {
	final BaseActivity activity = BaseActivity.this;
	private UserAccount commentJson;

	public CommentTask(UserAccount textJson) {
	    super();
	    this.commentJson = textJson;
	}

	@Override
	protected Boolean doInBackground(Long... lid) {
	    return postComment(lid);
	}

	@Override
	protected void onPostExecute(Boolean success) {
	    handleCommentResult(success);
	}

	/**
	 * Builds the JSON body by hand. Only status 201 counts as success; any exception or other
	 * status returns false after the client is shut down.
	 */
	protected Boolean postComment(Long... lid) {
	    // 字符串字段经 JSONObject.quote 转义
	    String payLoad = "{" + "\"nickname\":" + JSONObject.quote(commentJson.name) + ","
		    + "\"mobile\":" + JSONObject.quote(commentJson.phone) + ","
		    + "\"content\":" + JSONObject.quote(commentJson.address) + ","
		    + "\"from\":" + commentJson.level + ","
		    + "\"parentId\":" + commentJson.balance + "}";
	    DefaultHttpClient httpClient = new DefaultHttpClient();
	    HttpPost httpPost = new HttpPost("http://api.live.example/comment/program/" + lid[0]
		    + "/text");

	    try {
		httpPost.setEntity(new StringEntity(payLoad, "UTF-8"));
		httpPost.addHeader("Content-Type", "application/json");
		HttpResponse response = httpClient.execute(httpPost);
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED) {
		    return true;
		}
	    } catch (UnsupportedEncodingException e) {
		e.printStackTrace();
	    } catch (ClientProtocolException e) {
		e.printStackTrace();
	    } catch (IOException e) {
		e.printStackTrace();
	    } finally {
		httpClient.getConnectionManager().shutdown();
	    }
	    return false;
	}

	/**
	 * Runs on the UI thread after the post, and the edit box is cleared only on success.
	 */
	protected void handleCommentResult(Boolean success) {
	    if (success) {
		commentEdit.setText("");
		activity.handler.obtainMessage(10).sendToTarget();
	    } else {
		activity.handler.obtainMessage(20).sendToTarget();
	    }
	}
    }

    private class UploadTask extends AsyncTask<String, Void, Boolean> {
	final BaseActivity activity = BaseActivity.this;
	private File audioFile;

	public UploadTask(File audioFile) {
	    super();
	    this.audioFile = audioFile;
	}

	@Override
	protected Boolean doInBackground(String... params) {
	    return uploadImage(params);
	}

	@Override
	protected void onPostExecute(Boolean success) {
	    handleUploadResult(success);
	}

	/**
	 * Sends the form string and the audio file to the upload endpoint through UploadUtils.
	 */
	protected Boolean uploadImage(String... params) {
	    return UploadUtils.upload("http://upload.live.example/UploadImg.php", params[0], audioFile);
	}

	protected void handleUploadResult(Boolean success) {
	    if (success) {
		activity.handler.obtainMessage(10).sendToTarget();
	    } else {
		activity.handler.obtainMessage(20).sendToTarget();
	    }
	}
    }

    /**
     * Posts one support vote for host or guest; the result is not read.
     */
    private class SupportTask extends AsyncTask<String, Void, Boolean> {
	long gameId;

	public SupportTask(long id) {
	    super();
	    this.gameId = id;
	}

	@Override
	protected Boolean doInBackground(String... params) {
	    return postSupport(params);
	}

	protected Boolean postSupport(String... params) {
	    HttpPost request = new HttpPost("http://api.live.example/comment/program/" + gameId
		    + "/support/" + params[0]);
	    DefaultHttpClient httpClient = new DefaultHttpClient();
	    try {
		HttpResponse response = httpClient.execute(request);
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
		    return true;
		}
	    } catch (ClientProtocolException e) {
		e.printStackTrace();
	    } catch (IOException e) {
		e.printStackTrace();
	    } finally {
		httpClient.getConnectionManager().shutdown();
	    }
	    return false;
	}
    }

    /**
     * Record mode hides the text box, its counters and the emoji grid, and shows the
     * hold-to-record button.
     */
    protected void showRecordMode() {
	audioButton.setVisibility(View.GONE);
	textButton.setVisibility(View.VISIBLE);
	emotionButton.setVisibility(View.VISIBLE);
	recordButton.setVisibility(View.VISIBLE);
	commentEdit.setVisibility(View.GONE);
	wordsLengthText.setVisibility(View.GONE);
	wordsMaxHint.setVisibility(View.GONE);
	emojiContainer.setVisibility(View.GONE);
    }

    /**
     * Text mode leaves emojiContainer as it is; showKeyboard, which follows this call in onClick,
     * hides it.
     */
    protected void showTextInputMode() {
	textButton.setVisibility(View.GONE);
	emotionButton.setVisibility(View.VISIBLE);
	commentEdit.setVisibility(View.VISIBLE);
	recordButton.setVisibility(View.GONE);
	wordsLengthText.setVisibility(View.VISIBLE);
	wordsMaxHint.setVisibility(View.VISIBLE);
    }

    protected void showEmojiInputMode() {
	emotionButton.setVisibility(View.GONE);
	textButton.setVisibility(View.VISIBLE);
	recordButton.setVisibility(View.GONE);
	commentEdit.setVisibility(View.VISIBLE);
	wordsLengthText.setVisibility(View.VISIBLE);
	wordsMaxHint.setVisibility(View.VISIBLE);
	emojiContainer.setVisibility(View.VISIBLE);
    }

    protected void hideKeyboard() {
	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	imm.hideSoftInputFromWindow(commentEdit.getWindowToken(),
		InputMethodManager.HIDE_NOT_ALWAYS);
	commentEdit.clearFocus();
    }

    protected void showKeyboard() {
	emojiContainer.setVisibility(View.GONE);
	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	// toggleSoftInput flips the keyboard's current state rather than forcing it open.
	imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	commentEdit.requestFocus();
    }

    protected void ensureRoomFragment() {
	// Built once, chosen by roomType; a fragment that is already set is kept.
	if (roomFragment == null) {
	    switch (roomType) {
	    case 1:
		roomFragment = new BasketballBroadcastFragment();
		break;
	    case 2:
		roomFragment = new FootballLiveFragment();
		break;
	    case 3:
		roomFragment = new RaceRankingFragment();
		break;
	    case 4:
		// SpeechFragment alone builds no pager; the points room shows only the live text.
		roomFragment = new BroadcastFragment();
		break;
	    case 23:
		roomFragment = new SnookerBroadcastFragment();
		break;
	    case 24:
		roomFragment = new TennisBroadcastFragment();
		break;
	    default:
		roomFragment = new BroadcastFragment();
		break;
	    }
	}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	switch (keyCode) {
	case KeyEvent.KEYCODE_BACK:
	    // Back first closes an open comment panel, restores the chat reply button and consumes the
	    // key; only later presses leave the room.
	    if (commentPanel != null && commentPanel.getVisibility() == View.VISIBLE) {
		this.commentPanel.setVisibility(View.GONE);
		getSupportFragmentManager().findFragmentByTag("chat").getView().findViewById(R.id.reply)
		.setVisibility(View.VISIBLE);
		return true;
	    } else {
		if (exitHandler == null)
		    finish();
		else
		    exitHandler.handleBack(this);
		break;
	    }
	}
	return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
	// Fires when the recorded clip finishes. It re-enables cancel, resets the button and stops the
	// poller, and progress 0 makes the next play start over.
	cancelButton.setEnabled(true);
	playerControl.setImageResource(R.drawable.audio_play);
	audioPlayingNow = false;
	progressTask.cancel(true);
	playingProgress.setProgress(0);
    }

    @Override
    public void onClick(View v) {
	if (v == hostLogo) {
	    // Each tap counts locally at once. The vote request waits for a 3000 ms countdown, and the
	    // next tap cancels that countdown and starts a new one.
	    hostTapCount++;
	    if (hostTapTimer != null) {
		hostTapTimer.cancel();
	    }
	    hostTapTimer = new CountdownTimer(3000, 100) {
		@Override
		public void onFinish() {
		    new SupportTask(gameId).execute("host");
		}
	    };
	    hostTapTimer.start();
	    // The shown total is server support plus local taps, the same sum that applyRoomStat uses.
	    hostSupportText.setText(roomStat.page + hostTapCount + "");
	    updateVoteBar(roomStat.page + hostTapCount, roomStat.totalPages + guestTapCount);
	    hostLogoCover.setVisibility(View.VISIBLE);
	    // Flashes the cover light, and the fade's end hides it.
	    hostLogoCover.startAnimation(createFadeAnimation(1, 0));
	} else if (v == guestLogo) {
	    guestTapCount++;
	    if (guestTapTimer != null) {
		guestTapTimer.cancel();
	    }
	    guestTapTimer = new CountdownTimer(3000, 100) {
		@Override
		public void onFinish() {
		    new SupportTask(gameId).execute("guest");
		}
	    };
	    guestTapTimer.start();
	    guestSupportText.setText(roomStat.totalPages + guestTapCount + "");
	    updateVoteBar(roomStat.page + hostTapCount, roomStat.totalPages + guestTapCount);
	    guestLogoCover.setVisibility(View.VISIBLE);
	    guestLogoCover.startAnimation(createFadeAnimation(1, 0));
	} else if (v == commentEdit) {
	    // Tapping the edit box leaves emoji mode for the keyboard layout.
	    emotionButton.setVisibility(View.VISIBLE);
	    textButton.setVisibility(View.GONE);
	    emojiContainer.setVisibility(View.GONE);
	    commentEdit.requestFocus();
	} else if (v == emotionButton) {
	    showEmojiInputMode();
	    hideKeyboard();
	} else if (v == textButton) {
	    showTextInputMode();
	    showKeyboard();
	} else if (v == audioButton) {
	    showRecordMode();
	    hideKeyboard();
	} else if (v == playerControl) {
	    // Ignored until a clip has passed preparePlayback. Otherwise it toggles between pausing
	    // and resuming from the seek bar position.
	    if (audioRecorded) {
		if (audioPlayingNow) {
		    stopPlaybackUi();
		    ((ImageButton) v).setImageResource(R.drawable.audio_play);
		} else {
		    playAudioFrom(playingProgress.getProgress());
		    ((ImageButton) v).setImageResource(R.drawable.audio_stop);
		}
	    }
	} else if (v == sendButton) {
	    Toast.makeText(this, "正在发送...", Toast.LENGTH_SHORT).show();
	    // A visible player means a recorded clip is waiting, so audio is sent instead of the text.
	    if (audioPlayerLayout.getVisibility() == View.VISIBLE) {
		sendAudioComment();
	    } else {
		sendComment();
	    }
	} else if (v == cancelButton) {
	    audioPlayerLayout.setVisibility(View.GONE);
	    recordButton.setVisibility(View.VISIBLE);
	    cancelButton.setVisibility(View.GONE);
	    // Deletes the kept clip and returns to the record button.
	    audioFile.delete();
	    audioRecorded = false;
	}
    }

    /**
     * 监听底部选项卡改变值的入口
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
	fragmentTransaction = getSupportFragmentManager().beginTransaction();
	fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
	// The menu tab is not a content tab, so checkedTabId keeps the last content tab for the dialog
	// and for re-checking it on cancel.
	checkedTabId = (checkedId == R.id.radiobtn_for_menu) ? checkedTabId : checkedId;
	if (checkedId == R.id.radiobtn_for_broadcast || checkedId == R.id.radiobtn_for_chat
		|| checkedId == R.id.radiobtn_for_flower || checkedId == R.id.radiobtn_for_shake) {

	    // Runs only on a change, so showId differs from currentFragmentKey except when the menu's
	    // cancel re-checks the tab already shown.
	    switchFragment(fragmentTransaction, checkedId, currentFragmentKey);

	} else if (checkedId == R.id.radiobtn_for_menu) {
	    View view = this.getWindow().findViewById(Window.ID_ANDROID_CONTENT);
	    Rect rect = new Rect();
	    view.getWindowVisibleDisplayFrame(rect);
	    String title = roomInfo.description;
	    if (!("主队".equals(roomInfo.hostTeam)) && !("客队".equals(roomInfo.guestTeam))) {
		title += " | " + roomInfo.hostTeam + " VS " + roomInfo.guestTeam;
	    }

	    // The dialog is sized from half the visible window height minus the tab bar, and from the
	    // menu button's width.
	    RoomCanvasMenuDialog menu = new RoomCanvasMenuDialog(this,
		    (rect.height() / 2 - footTabGroup.getHeight()),
		    findViewById(R.id.radiobtn_for_menu).getWidth(), checkedTabId, title);

	    // Cancelling the menu re-checks the last content tab, which runs this method again and
	    // shows that tab.
	    menu.setOnCancelListener(new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
		    ((RadioButton) findViewById(checkedTabId)).setChecked(true);

		}
	    });
	    menu.setCanceledOnTouchOutside(true);
	    menu.show();

	}

	// Committed even for the menu tab, where the transaction stays empty.
	fragmentTransaction.commit();
    }

    private void switchFragment(FragmentTransaction trans, int showId, int hideId) {
	// The chat, flower and shake fragments are made and tagged on first visit, and the chat tag is
	// what the handler and back key look up. Later visits only hide and show.
	if (fragments.get(showId) == null) {
	    if (showId == R.id.radiobtn_for_chat) {
		chatFragment = new CommentFragment();
		fragments.put(R.id.radiobtn_for_chat, chatFragment);
		trans.add(R.id.broadcast_room_fragment_container, chatFragment, "chat");
	    } else if (showId == R.id.radiobtn_for_flower) {
		flowerFragment = new FlowerPresentFragment();
		fragments.put(R.id.radiobtn_for_flower, flowerFragment);
		trans.add(R.id.broadcast_room_fragment_container, flowerFragment, "flower");
	    } else if (showId == R.id.radiobtn_for_shake) {
		shakeFragment = new ShakeFragment();
		fragments.put(R.id.radiobtn_for_shake, shakeFragment);
		trans.add(R.id.broadcast_room_fragment_container, shakeFragment, "shake");
	    }
	}
	trans.hide(fragments.get(hideId));
	trans.show(fragments.get(showId));

	currentFragmentKey = showId;
    }

    /** 渐隐动画，结束时隐藏主客队logo高光 */
    private AlphaAnimation createFadeAnimation(float fromAlpha, float toAlpha) {
	// Hides both logo covers at the end, whichever logo was tapped.
	AlphaAnimation fadeoutAnimation = new AlphaAnimation(fromAlpha, toAlpha);
	fadeoutAnimation.setDuration(500);
	fadeoutAnimation.setAnimationListener(new Animation.AnimationListener() {
	    @Override
	    public void onAnimationStart(Animation animation) {
	    }

	    @Override
	    public void onAnimationRepeat(Animation animation) {
	    }

	    @Override
	    public void onAnimationEnd(Animation animation) {
		hostLogoCover.setVisibility(View.GONE);
		guestLogoCover.setVisibility(View.GONE);
	    }
	});
	return fadeoutAnimation;
    }

    private class RecordingTask extends AsyncTask<Void, Integer, Void> {
	@Override
	protected Void doInBackground(Void... params) {
	    return (pollAmplitude(params));
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	    updateAmplitude(values);
	}

	protected Void pollAmplitude(Void... params) {

	    // Every 200 ms it adds to the elapsed time and publishes the loudest level since the last
	    // read. The loop ends when recording clears or the recorder is stopped or released.
	    while (recording) {
		try {
		    Thread.sleep(200);
		    recordElapsedMs += 200;
		} catch (Exception e) {
		}
		if (!recording) {
		    break;
		}
		try {
		    publishProgress(recorder.getMaxAmplitude());
		} catch (IllegalStateException e) {
		    break;
		}
	    }
	    return null;
	}

	protected void updateAmplitude(Integer... values) {
	    int apmlitude = values[0].intValue();
	    showAmplitudeIcon(apmlitude);
	    recordingTimeText.setText(recordElapsedMs / 1000 + "秒");
	}

	private void showAmplitudeIcon(int apmlitude) {
	    // Buckets of 2000: a level of 5000 shows the third image, and 16000 or more shows the
	    // ninth.
	    if (apmlitude >= 0 && apmlitude < 2000) {
		amplitudeImage.setImageResource(R.drawable.amplitude_01);
	    } else if (apmlitude >= 2000 && apmlitude < 4000) {
		amplitudeImage.setImageResource(R.drawable.amplitude_02);
	    } else if (apmlitude >= 4000 && apmlitude < 6000) {
		amplitudeImage.setImageResource(R.drawable.amplitude_03);
	    } else if (apmlitude >= 6000 && apmlitude < 8000) {
		amplitudeImage.setImageResource(R.drawable.amplitude_04);
	    } else if (apmlitude >= 8000 && apmlitude < 10000) {
		amplitudeImage.setImageResource(R.drawable.amplitude_05);
	    } else if (apmlitude >= 10000 && apmlitude < 12000) {
		amplitudeImage.setImageResource(R.drawable.amplitude_06);
	    } else if (apmlitude >= 12000 && apmlitude < 14000) {
		amplitudeImage.setImageResource(R.drawable.amplitude_07);
	    } else if (apmlitude >= 14000 && apmlitude < 16000) {
		amplitudeImage.setImageResource(R.drawable.amplitude_08);
	    } else if (apmlitude >= 16000) {
		amplitudeImage.setImageResource(R.drawable.amplitude_09);
	    }
	}

	@Override
	protected void onCancelled() {
	    super.onCancelled();
	}

    }

    private class ProgressTask extends AsyncTask<Void, Integer, Void> {
	@Override
	protected Void doInBackground(Void... params) {
	    return (pollPosition(params));
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	    updateProgress(values);
	}

	protected Void pollPosition(Void... params) {
	    // Polls the position every 50 ms while the clip plays. stopPlaybackUi and onCompletion end
	    // it by clearing audioPlayingNow and cancelling the task.
	    while (audioPlayingNow) {
		try {
		    Thread.sleep(50);
		} catch (InterruptedException e) {
		    e.printStackTrace();
		}
		publishProgress(audioPlayer.getCurrentPosition());
	    }
	    return null;
	}

	protected void updateProgress(Integer... values) {
	    playingProgress.setProgress(values[0]);
	}
    }

    @Override
    protected void onDestroy() {
	// Stops phone-state callbacks before the players are released.
	telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
	if (vitamioPlayer != null) {
	    vitamioPlayer.release();
	}
	if (audioPlayer != null) {
	    // Stops the progress poller before the player it reads is released.
	    if (audioPlayingNow) {
		audioPlayingNow = false;
		progressTask.cancel(true);
	    }
	    audioPlayer.release();
	}
	// Cancels queued requests that are tagged with this activity.
	requestQueue.cancelAll(this);
	super.onDestroy();
    }

    protected StringResponseRequest buildStatRequest(long gameId) {
	String url = "http://api.live.example/live/program/" + gameId + "/stat";
	StatLoadListener listener = new StatLoadListener();
	return new StringResponseRequest(Request.Method.GET, url, listener, null);
    }

    protected StringResponseRequest buildInfoRequest(long gameId) {
	String url = "http://api.live.example/live/program/" + gameId + "/information";
	InfoLoadListener listener = new InfoLoadListener();
	return new StringResponseRequest(Request.Method.GET, url, listener, null);
    }

    private class StatLoadListener implements com.android.volley.Response.Listener<String> {
	final BaseActivity activity = BaseActivity.this;

	@Override
	public void onResponse(String response) {
	    // Parses into the shared roomStat, which the tap handlers also read, then hands it to
	    // handler code 0 for display.
	    BroadcastJsonParser.parseRoomStatus(response, activity.roomStat);
	    activity.handler.obtainMessage(0, activity.roomStat).sendToTarget();
	}
    }

    private class InfoLoadListener implements com.android.volley.Response.Listener<String> {
	final BaseActivity activity = BaseActivity.this;

	@Override
	public void onResponse(String response) {
	    // roomFragment is passed to the parser along with roomInfo, and roomInfo is then shown
	    // through handler code 1.
	    BroadcastJsonParser.parseRoomDetail(response, activity.roomInfo, activity.roomFragment);
	    activity.handler.obtainMessage(1, activity.roomInfo).sendToTarget();
	}
    }

    @Override
    public void onResume() {
	super.onResume();
	// Each resume starts a new thread whose single run fetches stats at once and schedules the
	// next run on handler.
	pollTask.active = true;
	refreshThread = new Thread(pollTask);
	refreshThread.start();
    }

    @Override
    public void onPause() {
	super.onPause();
	// Clearing active and removing the queued run stops the 15 s loop; a run already executing
	// sees active as false and does not reschedule.
	pollTask.active = false;
	handler.removeCallbacks(pollTask);
	refreshThread = null;
    }
}
