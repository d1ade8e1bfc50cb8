/*
 * Drives a live sports broadcast room screen: a header with the two sides' names, scores, support
 * counts and a split support bar, a footer of tabs that swaps fragments, an optional streamed
 * audio feed, and a comment panel that sends text with emojis or a recorded voice clip. onCreate
 * reads the room from the intent and starts listening to call state, subclasses then call
 * bindHeader and setupControls, and showRoomInfo fills the header and enables the footer and logos
 * once room data arrives. Text, voice and vote uploads run on AsyncTasks and report back through
 * the shared handler, while boolean flags coordinate streaming, recording and playback between the
 * UI thread and the polling tasks.
 */
package com.evrotia.app.broadcastroom.ui;

import static com.evrotia.app.broadcastroom.match.BroadcastConfig.emojiResIds;
import static com.evrotia.app.broadcastroom.match.BroadcastConfig.emojiTexts;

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
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

import com.evrotia.app.broadcastroom.R;
import com.evrotia.app.broadcastroom.adapter.EmojiAdapter;
import com.evrotia.app.broadcastroom.adapter.PageViewAdapter;
import com.evrotia.app.broadcastroom.data.CountdownTimer;
import com.evrotia.app.broadcastroom.data.WordCountWatcher;
import com.evrotia.app.broadcastroom.model.Emoji;
import com.evrotia.app.broadcastroom.model.MenuItem2;
import com.evrotia.app.broadcastroom.model.RoomDetail;
import com.evrotia.app.broadcastroom.view.RoomMenuDialog;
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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Serves as the single click, radio-group and local audio-completion listener, so onClick and
 * onCheckedChanged dispatch by comparing the source view or checked id against the stored fields.
 */
public class BroadcastBaseActivity extends android.support.v4.app.FragmentActivity implements
		MediaPlayer.OnCompletionListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * Lets other code take over the back key when the comment panel is not showing; onKeyDown
	 * calls it instead of finishing.
	 */
	public static interface ActivityCallback {
		void onBackPressed(BroadcastBaseActivity activity);
	}

	/**
	 * Static, so a callback set here is shared by every instance of this activity and its
	 * subclasses until it is cleared.
	 */
	public static ActivityCallback backListener = null;
	public static String instanceTag;

	/** 头部相关 **/
	protected TextView currentGameText;
	protected TextView participateUsersText;
	protected TextView hostNameText, guestNameText;
	protected TextView hostScoreText, guestScoreText;
	protected TextView hostSupportUsersText, guestSupportUsersText;
	protected FrameLayout hostLogoContainer;
	protected FrameLayout guestLogoContainer;
	protected ImageView hostLogoView;
	protected ImageView guestLogoView;
	protected ImageView hostLogoCoverLight;
	protected ImageView guestLogoCoverLight;
	protected TextView gameTimingText;

	protected FrameLayout supportBarContainer;
	protected ImageView hostSupportBar;
	protected ImageView guestSupportBar;
	protected ImageView supportBarCursor;

	protected View footView;
	protected RadioGroup footTabGroup;

	protected CheckBox playAudioCheckBox;

	// 评论相关
	public ViewStub commentStub;
	public View commentView;

	protected FrameLayout shakeCover;
	protected TextView shakeVotesText;

	/**
	 * Vote totals copied from the room data in showRoomInfo; the delayed ScoreUploadTask sends
	 * these values, not the locally incremented support counts.
	 */
	protected int guestVotes;
	protected int hostVotes;
	protected int roomType;

	/** 有无语音直播 * */
	protected boolean hasAudio;
	/**
	 * Status 1 is the only value for which the audio switch is shown, both in
	 * updateAudioVisibility and after a successful send.
	 */
	protected int gameStatus;

	protected long roomId;
	protected String emceeName;
	/**
	 * At most one pending countdown per side: each logo tap cancels the previous one, so only the
	 * last tap within three seconds triggers an upload.
	 */
	protected com.evrotia.app.broadcastroom.data.CountdownTimer hostCountdown;
	protected com.evrotia.app.broadcastroom.data.CountdownTimer guestCountdown;

	// 记录下互动次数
	protected int interactionCount;

	/** 录音相关 * */
	protected MediaRecorder recorder;
	protected MediaPlayer audioPlayer;
	protected File voiceFile;
	/**
	 * Polling task that runs only while recording is true and feeds the amplitude image and
	 * elapsed time.
	 */
	protected RecordAmplitudeTask recordTask;
	protected AudioProgressTask playTask;
	/**
	 * Advanced by 200 on the polling thread and read on the UI thread when the record button is
	 * released to decide whether the clip is long enough.
	 */
	protected int recordElapsedMs;

	/**
	 * Streaming player for the live audio; it is recreated by prepareVitamio after completion or
	 * error, because those callbacks release it.
	 */
	private io.vov.vitamio.MediaPlayer vitamioPlayer;
	private boolean vitamioPrepared = false;
	private boolean vitamioLoading = false;
	protected boolean vitamioInstalled = false;
	/**
	 * Set only when a call interrupts playback that was running, so the idle callback resumes
	 * nothing the user paused himself.
	 */
	private boolean pausedByCall = false; // 在来电时暂停了vitamio播放
	/**
	 * Kept in step with start and pause calls so the call-state listener knows whether there is
	 * playback to interrupt.
	 */
	private boolean vitamioPlaying = false; // vitamio播放还没停下

	private TelephonyManager telephonyManager;
	private CallStateListener callStateListener;

	/** 视图组件 * */
	public EditText commentEdit;
	// 输入状态下的“最多输入300字”
	protected TextView wordsLengthText, wordsMaxHint;
	protected ImageButton emotionButton, textButton, audioButton;
	protected View emojiContainer;
	protected RelativeLayout recordingHint;
	protected ImageView amplitudeImage;
	protected TextView recordingTimeText;
	// 语音聊天的播放UI
	protected LinearLayout audioPlayerLayout;
	protected TextView audioInfoText;

	protected Button recordButton, sendButton, cancelButton;
	protected ImageButton playerControlButton;
	protected SeekBar playProgressBar;

	/** 表情相关 */
	protected ViewPager emojiPager;
	protected GridView emojiGrid;
	protected int emojiIndex;
	protected int emojiPage;
	/**
	 * Page indicator ids for the emoji pager, indexed by page; selectEmojiPage needs every page
	 * position to be a valid index here.
	 */
	protected int[] emojiPageIds = { R.id.emoji_page_0, R.id.emoji_page_1 };
	/**
	 * Emojis per page, not counting the delete entry added to each page, and the multiplier that
	 * turns a grid position into a global emoji index.
	 */
	protected final int emojiPageSize = 14;
	protected ArrayList<Emoji> emojis = new ArrayList<Emoji>();
	protected ArrayList<View> emojiViews = new ArrayList<View>();
	// 底部下拉菜单
	public ArrayList<MenuItem2> menuItems;
	/**
	 * Last selected content tab; the menu tab never overwrites it, so cancelling the menu can
	 * re-check the previous tab.
	 */
	protected int checkedTabId = R.id.radiobtn_for_broadcast;

	public com.android.volley.RequestQueue requestQueue;

	/** Fragment相关 *********/
	public android.support.v4.app.FragmentTransaction fragmentTransaction;
	protected BroadcastLiveFragment liveFragment;
	protected ChatFragment chatFragment;
	protected PresentFlowerFragment flowerFragment;
	public BroadcastShakeFragment shakeFragment;

	/**
	 * Prefix for team or player logo images; stays empty for room types that setLogoBaseUrl does
	 * not list.
	 */
	public String logoBaseUrl = "";
	protected View rootView;
	protected View roomHeadView;
	protected View roomHeadTitles;
	protected TextView onlineUsersText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(this);

		// Missing extras fall back to room id 0, no audio, room type 0 and game status 2.
		roomId = getIntent().getLongExtra("gameId", 0);
		hasAudio = getIntent().getBooleanExtra("hasAudio", false);
		roomType = getIntent().getIntExtra("roomType", 0);
		emceeName = getIntent().getStringExtra("emcee");
		gameStatus = getIntent().getIntExtra("gameSt", 2);

		// getExtras returns null when the intent carries no extras, which would make this line
		// throw.
		roomName = getIntent().getExtras().getString("roomName");

		// A session id is created once and then reused by later launches, since it is only written
		// when the key is absent.
		SharedPreferences prefs = getSharedPreferences("app_prefs", MODE_PRIVATE);
		if (!prefs.contains("sid")) {
			saveSessionId();
		}

		// Registration here is undone in onDestroy with LISTEN_NONE.
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		callStateListener = new CallStateListener();
		telephonyManager.listen(callStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);

	}

	private class CallStateListener extends PhoneStateListener {

		/**
		 * Ringing and off-hook get the same handling: pause only if the stream is running and
		 * remember that the call caused it.
		 */
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				if (pausedByCall) {
					resumeVitamio();
					pausedByCall = false;
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if (vitamioPlaying) {
					pauseVitamio();
					pausedByCall = true;
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				if (vitamioPlaying) {
					pauseVitamio();
					pausedByCall = true;
				}
				break;
			default:
				break;
			}
		}
	}

	private void saveSessionId() {
		// Builds a ten-character id from the epoch seconds: for 1700000000 the last nine digits
		// are 700000000 and the stored value is 3700000000.
		String tempSid = String.valueOf(System.currentTimeMillis() / 1000);
		SharedPreferences prefs = getSharedPreferences("app_prefs", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("sid", "3" + tempSid.substring(tempSid.length() - 9));
		editor.commit();
	}

	/**
	 * Must run after the content view is set, because the header views are found in the activity
	 * window; the inflated rootView is not attached anywhere.
	 */
	protected void bindHeader(int layout) {
		rootView = View.inflate(this, layout, null);

		roomHeadView = findViewById(R.id.broadcast_room_head);
		roomHeadTitles = roomHeadView
				.findViewById(R.id.broadcast_room_head_titles);
		onlineUsersText = (TextView) roomHeadView
				.findViewById(R.id.broadcast_room_online_users);
		currentGameText = (TextView) roomHeadView
				.findViewById(R.id.broadcast_room_current_game);
		participateUsersText = (TextView) roomHeadView
				.findViewById(R.id.broadcast_room_participate_users);

		hostNameText = (TextView) roomHeadView
				.findViewById(R.id.broadcast_room_host_name);
		guestNameText = (TextView) roomHeadView
				.findViewById(R.id.broadcast_room_guest_name);

		hostScoreText = (TextView) roomHeadView.findViewById(R.id.host_score);
		guestScoreText = (TextView) roomHeadView.findViewById(R.id.guest_score);

		hostSupportUsersText = (TextView) roomHeadView
				.findViewById(R.id.host_support_users);
		guestSupportUsersText = (TextView) roomHeadView
				.findViewById(R.id.guest_support_users);

		hostLogoContainer = (FrameLayout) roomHeadView
				.findViewById(R.id.host_logo_container);
		guestLogoContainer = (FrameLayout) roomHeadView
				.findViewById(R.id.guest_logo_container);

		hostLogoView = (ImageView) roomHeadView
				.findViewById(R.id.broadcast_room_host_logo);
		guestLogoView = (ImageView) roomHeadView
				.findViewById(R.id.broadcast_room_guest_logo);

		hostLogoCoverLight = (ImageView) roomHeadView
				.findViewById(R.id.broadcast_room_host_logo_cover_light);
		guestLogoCoverLight = (ImageView) roomHeadView
				.findViewById(R.id.broadcast_room_guest_logo_cover_light);

		gameTimingText = (TextView) roomHeadView
				.findViewById(R.id.broadcast_room_game_timing);

		supportBarContainer = (FrameLayout) roomHeadView
				.findViewById(R.id.support_bar_container);
		hostSupportBar = (ImageView) roomHeadView
				.findViewById(R.id.host_support_bar);
		guestSupportBar = (ImageView) roomHeadView
				.findViewById(R.id.guest_support_bar);
		supportBarCursor = (ImageView) roomHeadView
				.findViewById(R.id.support_bar_cursor);

		playAudioCheckBox = (CheckBox) findViewById(R.id.play_audio_broadcast);

		commentStub = (ViewStub) findViewById(R.id.make_words_stub);
		shakeCover = (FrameLayout) findViewById(R.id.shake_cover);
		shakeVotesText = (TextView) findViewById(R.id.shake_votes);

		// 底部菜单
		footView = findViewById(R.id.broadcast_room_foot);
		footTabGroup = (RadioGroup) findViewById(R.id.foot_tab_group);

		// Logos and footer tabs stay disabled until showRoomInfo has data: tabs are enabled there,
		// logos only when both vote totals are nonzero.
		hostLogoView.setEnabled(false);
		guestLogoView.setEnabled(false);
		// 禁用底部菜单
		com.evrotia.app.broadcastroom.data.DisplayUtils.setGroupEnabled(
				footTabGroup, false);
	}

	// inflate评论Stub，获取相关view组件引用，绑定监听器。
	public void showCommentPanel() {
		// A ViewStub can inflate only once, so the panel is inflated and wired on first use and
		// merely shown afterwards.
		if (commentView == null) {
			commentView = commentStub.inflate();
			commentEdit = (EditText) commentView
					.findViewById(R.id.edit_comment);

			wordsLengthText = (TextView) commentView
					.findViewById(R.id.comment_words_length);
			wordsMaxHint = (TextView) commentView
					.findViewById(R.id.words_max_hint);
			emotionButton = (ImageButton) commentView
					.findViewById(R.id.make_comment_emotion);
			textButton = (ImageButton) commentView
					.findViewById(R.id.make_comment_text);
			emojiContainer = commentView.findViewById(R.id.emoji_container);
			emojiPager = (ViewPager) commentView.findViewById(R.id.emoji_pager);
			recordingHint = (RelativeLayout) commentView
					.findViewById(R.id.recording_hint);
			amplitudeImage = (ImageView) commentView
					.findViewById(R.id.recording_amplitude_hint);
			recordingTimeText = (TextView) commentView
					.findViewById(R.id.recording_time_hint);
			audioPlayerLayout = (LinearLayout) commentView
					.findViewById(R.id.chat_audio_player);
			audioInfoText = (TextView) commentView.findViewById(R.id.audio_info);
			recordButton = (Button) commentView.findViewById(R.id.record_comment);
			sendButton = (Button) commentView.findViewById(R.id.comment_send);
			cancelButton = (Button) commentView.findViewById(R.id.comment_cancle);
			audioButton = (ImageButton) commentView
					.findViewById(R.id.make_comment_audio);
			playerControlButton = (ImageButton) commentView
					.findViewById(R.id.player_controller);
			playProgressBar = (SeekBar) commentView
					.findViewById(R.id.audio_playing_progress);

			bindCommentViews();
		}
		commentView.setVisibility(View.VISIBLE);
	}

	/**
	 * Expects initFragments to have created the live fragment before it is added; the broadcast
	 * tab is checked before the group listener is attached, so this first selection does not run
	 * onCheckedChanged and add the live fragment a second time.
	 */
	protected void setupControls() {
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		initFragments();
		fragmentTransaction.add(R.id.broadcast_room_fragment_container,
				liveFragment, "live").commit();

		((RadioButton) findViewById(R.id.radiobtn_for_broadcast)).setChecked(true);
		footTabGroup.setOnCheckedChangeListener(this);

		hostLogoView.setOnClickListener(this);
		guestLogoView.setOnClickListener(this);

		playAudioCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Slides the switch left by 0.8 times its left offset and back again (REVERSE with
				// one repeat, 600 ms each way); for a left of 200 px it moves 160 px.
				TranslateAnimation anim = new TranslateAnimation(0,
						playAudioCheckBox.getLeft() * (-0.8f), 0, 0);
				anim.setDuration(600);
				anim.setRepeatMode(Animation.REVERSE);
				anim.setRepeatCount(1);
				anim.setInterpolator(new OvershootInterpolator());
				anim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					// The label is refreshed only after the slide finishes, from the checked state
					// at that moment.
					@Override
					public void onAnimationEnd(Animation animation) {
						if (playAudioCheckBox.isChecked()) {
							playAudioCheckBox.setText("音频关闭");
						} else {
							playAudioCheckBox.setText("音频开启");
						}
					}
				});

				if (isChecked) {
					// Once the installation check has passed, toggleVitamioPlayback decides
					// between resuming and building a new player.
					if (vitamioInstalled) {
						Toast.makeText(getApplicationContext(), "播放音频",
								Toast.LENGTH_SHORT).show();
						toggleVitamioPlayback();
						playAudioCheckBox.startAnimation(anim);
					} else if (prepareVitamio()) {
						Toast.makeText(getApplicationContext(), "播放音频",
								Toast.LENGTH_SHORT).show();
						vitamioPlayer.prepareAsync();
						vitamioLoading = true;
						playAudioCheckBox.startAnimation(anim);
					} else {
						// Unchecking re-enters this listener with isChecked false;
						// pauseAudioIfPlaying then does nothing because the player was never
						// prepared.
						playAudioCheckBox.setChecked(false);
					}
				} else {
					Toast.makeText(getApplicationContext(), "暂停音频",
							Toast.LENGTH_SHORT).show();
					pauseAudioIfPlaying();
					playAudioCheckBox.startAnimation(anim);
				}

			}
		});

		initMenuItems(roomType, hasAudio);
		updateAudioVisibility(hasAudio, gameStatus);
		setLogoBaseUrl(roomType);
	}

	/**
	 * Only types 1, 2, 23 and 24 get a logo folder; the same codes pick the live fragment in
	 * ensureLiveFragment.
	 */
	private void setLogoBaseUrl(int roomType) {
		switch (roomType) {
		case 1:
			logoBaseUrl = "http://cache.sports.example/now/logo/basket_team_round/";
			break;
		case 2:
			logoBaseUrl = "http://cache.sports.example/now/logo/soccer_team_round/";
			break;
		case 23:
			logoBaseUrl = "http://cache.sports.example/now/logo/snooker_player_round/";
			break;
		case 24:
			logoBaseUrl = "http://cache.sports.example/now/logo/tennis_player_round/";
			break;
		default:
			break;
		}
	}

	/**
	 * Creates each fragment only when missing, so repeated calls keep the existing instances.
	 */
	protected void initFragments() {
		ensureLiveFragment();

		if (chatFragment == null) {
			chatFragment = new ChatFragment();
		}

		if (flowerFragment == null) {
			flowerFragment = new PresentFlowerFragment();
		}

		if (shakeFragment == null) {
			shakeFragment = new BroadcastShakeFragment();
		}
	}

	protected void updateAudioVisibility(boolean hasAudio, int gameSt) {
		if (hasAudio) {
			// With audio but a status other than 1 the switch keeps whatever visibility the layout
			// gave it.
			if (gameSt == 1) {
				// 显示音频开关
				playAudioCheckBox.setVisibility(View.VISIBLE);
			}
		} else {
			playAudioCheckBox.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns false after showing a download dialog when the plugin is missing or incompatible, or
	 * after a toast when the player cannot be built; on true the caller still has to call
	 * prepareAsync.
	 */
	protected boolean prepareVitamio() {
		try {
			VitamioInstaller.checkVitamioInstallation(this);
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
			// The stream path repeats the live fragment's roomData.position as both folder and
			// file name; without a live fragment the data source is an empty string.
			if (liveFragment != null)
				vitamioPlayer
						.setDataSource("http://live.sports.example/channel/"
								+ liveFragment.roomData.position + "/"
								+ liveFragment.roomData.position + ".m3u8");
			else
				vitamioPlayer.setDataSource("");

		} catch (Exception e) {
			Toast.makeText(this, "抱歉，播放遇到问题，请稍后再试！", Toast.LENGTH_SHORT)
					.show();
			return false;
		}

		final BroadcastBaseActivity activity = this;
		// Playback starts as soon as preparation completes, so calling prepareAsync is enough to
		// begin playing.
		vitamioPlayer.setOnPreparedListener(new io.vov.vitamio.MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(io.vov.vitamio.MediaPlayer mp) {
				activity.vitamioPrepared = true;
				mp.start();
				activity.vitamioPlaying = true;
			}
		});

		// Completion and error both release the player and clear every flag, so the next toggle
		// goes through prepareVitamio and builds a fresh player.
		vitamioPlayer.setOnCompletionListener(new io.vov.vitamio.MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(io.vov.vitamio.MediaPlayer mp) {
				activity.vitamioLoading = false;
				activity.vitamioPrepared = false;
				activity.vitamioPlaying = false;
				mp.release();
			}
		});

		vitamioPlayer.setOnErrorListener(new io.vov.vitamio.MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(io.vov.vitamio.MediaPlayer mp, int what, int extra) {
				activity.vitamioLoading = false;
				activity.vitamioPrepared = false;
				activity.vitamioPlaying = false;
				mp.release();
				// Returning false lets the library go on with its default error handling, which
				// for the platform player includes calling the completion listener.
				return false;
			}
		});

		return true;
	}

	private void showVitamioDownloadDialog() {
		String packageUrl;
		// Defaults to the ARMv7 NEON plugin when the reported package matches none of the known
		// names.
		String loadPackage = "Vitamio_Plugin_ARMv7NEON.apk";
		String compatiblePackage = VitamioInstaller.getCompatiblePackage();
		if (compatiblePackage.equals("io.vov.vitamio.v6")) {
			loadPackage = "Vitamio_Plugin_ARMv6.apk";
		} else if (compatiblePackage
				.equals("io.vov.vitamio.v6vfp")) {
			loadPackage = "Vitamio_Plugin_ARMv6VFP.apk";
		} else if (compatiblePackage
				.equals("io.vov.vitamio")) {
			loadPackage = "Vitamio_Plugin_ARMv7NEON.apk";
		} else if (compatiblePackage
				.equals("io.vov.vitamio.v7vfpv3")) {
			loadPackage = "Vitamio_Plugin_ARMv7.apk";
		}
		packageUrl = "http://download.sports.example/" + loadPackage;

		LayoutInflater factory = LayoutInflater.from(this);

		View mlayout = factory
				.inflate(R.layout.download_vitamio, null);
		Button downloanBtn = (Button) mlayout.findViewById(R.id.downloadBtn);
		Button cancelBtn = (Button) mlayout.findViewById(R.id.cancelBtn);
		final AlertDialog mDialog = new AlertDialog.Builder(this)
				.setTitle("请先下载并安装解码插件").setView(mlayout).create();
		mDialog.show();
		final String url = packageUrl;
		final BroadcastBaseActivity activity = this;
		downloanBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(url));
				// NEW_TASK opens the download in the browser as a separate task rather than on top
				// of this activity's stack.
				browserIntent
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(browserIntent);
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

	/**
	 * Only a prepared player is paused; one still loading is left alone.
	 */
	protected void pauseAudioIfPlaying() {
		if (vitamioPrepared) {
			pauseVitamio();
		}
	}

	/**
	 * A prepared or loading player is resumed; otherwise a new one is built and prepared, and the
	 * prepared callback starts it.
	 */
	protected void toggleVitamioPlayback() {
		if (vitamioPrepared || vitamioLoading) {
			resumeVitamio();
		} else if (prepareVitamio()) {
			vitamioPlayer.prepareAsync();
			vitamioLoading = true;
		}

	}

	private void pauseVitamio() {
		vitamioPlayer.pause();
		vitamioPlaying = false;
	}

	private void resumeVitamio() {
		vitamioPlayer.start();
		vitamioPlaying = true;
	}

	/**
	 * Assumes showCommentPanel has filled every comment view field; each button routes to onClick
	 * here.
	 */
	protected void bindCommentViews() {
		emotionButton.setOnClickListener(this);
		textButton.setOnClickListener(this);
		audioButton.setOnClickListener(this);
		playerControlButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		commentEdit.setOnClickListener(this);
		// The watcher is given a limit of 300 characters and the counter view to update.
		commentEdit.addTextChangedListener(new WordCountWatcher(commentEdit,
				wordsLengthText, 300));

		// A disabled indicator marks the current page, so page 0 starts disabled to match the
		// pager's first page.
		findViewById(R.id.emoji_page_0).setEnabled(false);
		addEmojis(emojiResIds, emojiTexts);
		buildEmojiPages();

		emojiPager.setAdapter(new PageViewAdapter(emojiViews));

		final BroadcastBaseActivity activity = this;
		emojiPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				selectEmojiPage(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// Pressing starts a recording and releasing ends it; returning false leaves the event to
		// the button's own handling.
		recordButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The recording flag ignores a second press while a recording is already
					// running.
					if (!recording) {
						activity.showRecordingHint();
						activity.startRecording();
					}
					break;
				case MotionEvent.ACTION_UP:
					activity.stopRecording();

					// Whole seconds decide: 1800 ms gives 1 and the clip is discarded, 2000 ms
					// gives 2 and it is loaded for playback. If startRecording failed, the elapsed
					// time is still 0 from showRecordingHint, so this path discards.
					if (activity.recordElapsedMs / 1000 < 2) {
						activity.discardShortRecording();
					} else {
						activity.prepareVoicePlayer(voiceFile
								.getAbsolutePath());
					}
					activity.recordingHint.setVisibility(View.GONE);
					break;
				default:
					break;
				}
				return false;
			}
		});

	}

	/**
	 * Enables every indicator, then disables the one for the selected page.
	 */
	protected void selectEmojiPage(int position) {
		emojiPage = position;
		for (int i = 0; i < emojiPageIds.length; i++) {
			findViewById(emojiPageIds[i]).setEnabled(true);
		}
		findViewById(emojiPageIds[position]).setEnabled(false);
	}

	/**
	 * Walks the text array, so the resource array must hold at least as many entries.
	 */
	protected void addEmojis(int[] resIds, String[] texts) {
		for (int i = 0; i < texts.length; i++) {
			emojis.add(new Emoji(resIds[i], texts[i]));
		}
	}

	/**
	 * Returns up to emojiPageSize emojis starting at beginIndex plus a delete entry at the end;
	 * with 20 emojis and beginIndex 14 it holds emojis 14 to 19 and the delete entry, seven items.
	 */
	protected ArrayList<Emoji> emojisOfPage(int beginIndex) {
		ArrayList<Emoji> pageEmojis = new ArrayList<Emoji>();

		for (int i = beginIndex; i < beginIndex + emojiPageSize
				&& i < emojis.size(); i++) {
			pageEmojis.add(emojis.get(i));
		}
		pageEmojis.add(new Emoji(R.drawable.emoji_delete, ""));

		return pageEmojis;
	}

	/**
	 * emojiIndex is a field that keeps its value, so a second call adds no pages for emojis
	 * already paged; with 20 emojis pages start at 0 and 14 and emojiIndex ends at 28.
	 */
	protected void buildEmojiPages() {
		while (emojiIndex < emojis.size()) {
			emojiGrid = (GridView) View.inflate(this,
					R.layout.emoji_page, null);
			emojiGrid.setAdapter(new EmojiAdapter(emojisOfPage(emojiIndex)));
			emojiViews.add(emojiGrid);

			final BroadcastBaseActivity activity = this;
			emojiGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The delete entry is always the last item of every page, however few emojis
					// the page holds.
					if (position == parent.getCount() - 1) {
						// 最后一个一定是删除图标
						commentEdit.dispatchKeyEvent(new KeyEvent(
								KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
					} else {
						// Converts the grid position to a global index using the current page:
						// position 3 on page 1 becomes 17.
						activity.insertEmoji(position + emojiPageSize
								* activity.emojiPage);
					}

				}
			});

			emojiIndex += emojiPageSize;
		}
	}

	/**
	 * Looks up the global index in the shared config arrays, so it must be below their length.
	 */
	protected void insertEmoji(int position) {
		Drawable d = getResources().getDrawable(emojiResIds[position]);
		// Scales the image to 70 percent: a 40 px emoji is drawn at 28 px.
		d.setBounds(0, 0, (int) (d.getIntrinsicWidth() * 0.7f),
				(int) (d.getIntrinsicHeight() * 0.7f));
		SpannableString s = new SpannableString(emojiTexts[position]);
		ImageSpan span = new ImageSpan(d);
		// The image span covers exactly the emoji's text code, so the field shows the picture
		// while its text, which is what gets sent, holds the code.
		s.setSpan(span, 0, emojiTexts[position].length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Inserts at the cursor instead of appending.
		commentEdit.getText().insert(commentEdit.getSelectionStart(), s);
	}

	/**
	 * Both arguments are ignored; the list always holds the same two entries.
	 */
	protected void initMenuItems(int roomType, boolean hasAudio) {
		menuItems = new ArrayList<MenuItem2>();
		menuItems.add(new MenuItem2(R.drawable.click_share,
				R.string.menu_share));
		menuItems.add(new MenuItem2(R.drawable.click_more,
				R.string.menu_more));
	}

	/**
	 * Removes the short clip and shows a warning that fades out over two seconds.
	 */
	protected void discardShortRecording() {
		voiceFile.delete();
		recordingTimeText.setText("录音时间太短！");
		amplitudeImage.setImageResource(R.drawable.audio_warning);

		AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
		alphaAnim.setDuration(2000);
		recordingHint.startAnimation(alphaAnim);
	}

	/**
	 * Resetting the elapsed time here is what makes the short-clip check measure only the new
	 * recording.
	 */
	protected void showRecordingHint() {
		recordElapsedMs = 0;
		amplitudeImage.setImageResource(R.drawable.amplitude_01);
		recordingTimeText.setText("0秒");
		recordingHint.setVisibility(View.VISIBLE);
	}

	/**
	 * Resumes from the given position in milliseconds, which matches the seek bar because its
	 * maximum is the clip duration.
	 */
	protected void startPlayback(int progress) {
		audioPlayer.seekTo(progress);
		audioPlayer.start();
		playing = true;
		// Cancel stays disabled while playing so the clip cannot be deleted under the player;
		// pausePlayback and onCompletion enable it again.
		cancelButton.setEnabled(false);
		playTask = new AudioProgressTask();
		playTask.execute();
	}

	protected void pausePlayback() {
		audioPlayer.pause();
		playing = false;
		cancelButton.setEnabled(true);
		playTask.cancel(true);
	}

	/**
	 * Flags shared with the polling tasks: recording and playing end their loops when set false;
	 * hasVoiceRecord gates the play button.
	 */
	boolean recording = false;
	boolean hasVoiceRecord = false;
	boolean playing = false;

	/**
	 * Any previous player is released first, so only one local player exists at a time.
	 */
	protected void prepareVoicePlayer(String path) {
		if (audioPlayer != null) {
			audioPlayer.release();
		}
		audioPlayer = new MediaPlayer();
		audioPlayer.setOnCompletionListener(this);
		try {
			audioPlayer.setDataSource(path);
			audioPlayer.prepare();
		} catch (Exception e) {
			Toast.makeText(this, "抱歉，播放遇到问题，请稍后再试！", Toast.LENGTH_SHORT)
					.show();
			// On failure hasVoiceRecord stays false and the player views stay hidden, so the play
			// button does nothing.
			return;
		}
		// Integer division truncates before rounding: a 3700 ms clip of 5120 bytes shows 3 seconds
		// and 5 KB.
		audioInfoText
				.setText(Math.round(audioPlayer.getDuration() / 1000)
						+ "秒 | "
						+ voiceFile.length()
						/ 1024 + "KB");
		playProgressBar.setMax(audioPlayer.getDuration());
		recordButton.setVisibility(View.GONE);
		audioPlayerLayout.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.VISIBLE);
		hasVoiceRecord = true;
	}

	/**
	 * Does nothing unless a recording actually started, which keeps stop and release from running
	 * on a recorder that failed to prepare.
	 */
	protected void stopRecording() {
		if (!recording) {
			return;
		}
		// Clearing the flag before cancelling lets the polling loop end on its next check.
		recording = false;
		recordTask.cancel(true);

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
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		// Clips go into a folder on external storage, with the app cache directory as the fallback
		// if the temp file cannot be made there.
		String path = Environment.getExternalStorageDirectory()
				.getAbsoluteFile() + "/GoSports/temp/recorded/";
		File dir = new File(path);
		dir.mkdirs();
		try {
			voiceFile = File.createTempFile("chat", ".amr", dir);
		} catch (Exception e) {
			try {
				voiceFile = File.createTempFile("chat", ".amr", getCacheDir());
			} catch (IOException e2) {
			}
		}
		recorder.setOutputFile(voiceFile.getAbsolutePath());
		try {
			recorder.prepare();
		} catch (Exception e) {
			recorder.release();
			Toast.makeText(this, "抱歉，暂时无法录音！", Toast.LENGTH_SHORT).show();
			return;
		}
		recorder.start();
		recording = true;
		recordTask = new RecordAmplitudeTask();

		// From API 11 the plain execute runs tasks one by one on a shared executor, so this
		// polling loop gets its own pool to avoid holding back the upload and progress tasks
		// started with execute.
		if (Build.VERSION.SDK_INT >= 11) {
			recordTask.executeOnExecutor(Executors.newCachedThreadPool());
		} else {
			recordTask.execute();
		}

	}

	/**
	 * 显示直播间数据
	 */
	protected void showRoomInfo(RoomDetail roomDetail) {
		com.evrotia.app.broadcastroom.data.DisplayUtils.setGroupEnabled(
				footTabGroup, true);

		// The online label is filled from the roomType field of the room detail.
		onlineUsersText.setText("在线 :  " + Integer.toString(roomDetail.roomType));
		currentGameText.setText(roomDetail.title);
		participateUsersText.setText("参与 : "
				+ Integer.toString(roomDetail.maxPlayers));

		hostNameText.setText(roomDetail.stats.hostName);
		guestNameText.setText(roomDetail.stats.guestName);

		hostScoreText.setText(Integer.toString(roomDetail.stats.hostScore));
		guestScoreText.setText(Integer.toString(roomDetail.stats.guestScore));

		gameTimingText.setText(roomDetail.stats.timing);

		// Room detail fields map this way: status and flag give the support counts, index and
		// pageCount give the vote totals sent by ScoreUploadTask.
		hostSupportUsersText.setText(Integer.toString(roomDetail.status));
		guestSupportUsersText.setText(Integer.toString(roomDetail.flag));
		updateVoteBars(roomDetail.status, roomDetail.flag);
		hostName = roomDetail.stats.hostName;
		guestName = roomDetail.stats.guestName;
		hostVotes = roomDetail.index;
		guestVotes = roomDetail.pageCount;

		// A nonzero product means both totals are nonzero; if either is zero the logos stay
		// disabled and cannot be tapped.
		if (hostVotes * guestVotes != 0) {
			hostLogoView.setEnabled(true);
			guestLogoView.setEnabled(true);
		}

		// Logos are requested only on the first update, since logoLoaded is never reset; names are
		// URL-encoded because they form the image file name.
		if (!logoLoaded) {
			try {
				Picasso.with(this)
						.load(logoBaseUrl
								+ URLEncoder.encode(roomDetail.stats.hostName, "UTF-8")
								+ ".png").into(hostLogoView);
				Picasso.with(this)
						.load(logoBaseUrl
								+ URLEncoder.encode(roomDetail.stats.guestName, "UTF-8")
								+ ".png").into(guestLogoView);
				Log.i("LOGO", logoBaseUrl
						+ URLEncoder.encode(roomDetail.stats.hostName, "UTF-8")
						+ ".png");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			logoLoaded = true;
		}
	}

	protected String roomName = "";
	protected String hostName = "";
	protected String guestName = "";
	protected boolean logoLoaded = false;

	/**
	 * Sets the two bars' layout weights in proportion to the counts and places the cursor at the
	 * boundary between them.
	 */
	protected void updateVoteBars(int hostVotes, int guestVotes) {
		// Equal counts, including 0 and 0, become weights of 1 and 1 so the bars split evenly and
		// computeCursorMargin never divides by zero.
		if (hostVotes == guestVotes) {
			hostVotes = 1;
			guestVotes = 1;
		}
		LinearLayout.LayoutParams hostParams = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, hostVotes);
		LinearLayout.LayoutParams guestParams = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, guestVotes);
		FrameLayout.LayoutParams cursorParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		hostParams.gravity = Gravity.CENTER_VERTICAL;
		guestParams.gravity = Gravity.CENTER_VERTICAL;
		cursorParams.gravity = Gravity.CENTER_VERTICAL;

		// Reads the current measured widths, so before the first layout pass both are 0 and the
		// cursor gets a margin of 0.
		int cursorMargin = computeCursorMargin(supportBarContainer.getWidth(),
				supportBarCursor.getWidth(), hostVotes, guestVotes);
		cursorParams.leftMargin = cursorMargin;

		hostSupportBar.setLayoutParams(hostParams);
		guestSupportBar.setLayoutParams(guestParams);
		supportBarCursor.setLayoutParams(cursorParams);
	}

	/**
	 * Equal counts center the cursor: bar 300 and cursor 20 give (300 - 20) / 2 = 140.
	 */
	protected int computeCursorMargin(int barWidth, int cursorWidth,
			int hostVigor, int guestVigor) {
		if (hostVigor == guestVigor) {
			return (barWidth - cursorWidth) / 2;
		}
		// Otherwise the cursor is centered on the host's share of the bar: counts 3 and 1 on a 300
		// px bar give 300 * 3 / 4 = 225, minus 10, so 215; a host count of 0 gives minus half the
		// cursor width.
		return (int) ((float) barWidth * hostVigor / (hostVigor + guestVigor))
				- cursorWidth / 2;
	}

	/**
	 * Sends one side's vote total and the interaction count; the two parameter names come from
	 * execute, for example vn1 and v1 for the host.
	 */
	private class ScoreUploadTask extends AsyncTask<String, Void, Boolean> {
		int hostOrGuestVotes;

		public ScoreUploadTask(int hostOrGuest) {
			hostOrGuestVotes = hostOrGuest;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Gives a query such as gb=4&lid=<room>&vn1=<votes>&v1=<interactions>.
			HttpGet request = new HttpGet(
					"http://data.sports.example:88/goscore/Livedata/NLEmceeSentenceTimely.ashx?gb=4&lid="
							+ roomId
							+ "&"
							+ params[0]
							+ "="
							+ hostOrGuestVotes
							+ "&"
							+ params[1]
							+ "=" + interactionCount);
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
				// The connection manager is shut down in every outcome, so each upload uses a new
				// client.
				httpClient.getConnectionManager().shutdown();
			}
			return false;
		}
	}

	/**
	 * Appends to the builder it is given: room id, nickname (falling back to the user name and
	 * then to an anonymous label), session id and the URL-encoded comment, then posts the result.
	 */
	protected void sendChatText(StringBuilder data) {
		try {
			data.append("lid=" + roomId);
			// Reading preferences on each call means a nickname changed elsewhere is picked up on
			// the next send.
			data.append("&n="
					+ URLEncoder.encode(
							getSharedPreferences("app_prefs", MODE_PRIVATE).getString(
									"nickname",
									getSharedPreferences("app_prefs", MODE_PRIVATE)
											.getString("user_name", "匿名网友")),
							"UTF-8"));
			data.append("&sid="
					+ getSharedPreferences("app_prefs", MODE_PRIVATE).getString("sid",
							"3245687925"));
			data.append("&c="
					+ URLEncoder.encode(commentEdit.getText().toString(),
							"UTF-8"));
			// Sending is asynchronous; the field is cleared and the panel closed only after
			// ChatSendTask reports success.
			new ChatSendTask().execute(data.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends metadata and the recorded file; the c field here is the clip length in whole seconds
	 * rather than text, and the clip must already be loaded in audioPlayer.
	 */
	protected void sendVoiceMessage(StringBuilder data) {
		try {
			data.append("n="
					+ URLEncoder.encode(
							getSharedPreferences("app_prefs", MODE_PRIVATE).getString(
									"nickname", "匿名网友"), "UTF-8"));
			data.append("&p=c&lid=" + roomId);
			data.append("&sid="
					+ getSharedPreferences("app_prefs", MODE_PRIVATE).getString("sid",
							"3245687925"));
			data.append("&eid=0&c="
					+ Math.round(audioPlayer
							.getDuration() / 1000));
			new VoiceUploadTask(voiceFile).execute(data.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Throws NumberFormatException if the view does not hold a plain integer; showRoomInfo writes
	 * such integers.
	 */
	protected int parseCount(TextView numText) {
		return Integer.parseInt(numText.getText().toString());
	}

	/**
	 * Voice mode: hides the text field, counters and emojis and shows the record button.
	 */
	protected void showTextButtonMode() {
		textButton.setVisibility(View.VISIBLE);
		emotionButton.setVisibility(View.VISIBLE);
		recordButton.setVisibility(View.VISIBLE);

		commentEdit.setVisibility(View.GONE);
		wordsLengthText.setVisibility(View.GONE);
		wordsMaxHint.setVisibility(View.GONE);
		emojiContainer.setVisibility(View.GONE);
	}

	protected void showTextInputMode() {
		textButton.setVisibility(View.GONE);
		emotionButton.setVisibility(View.VISIBLE);
		commentEdit.setVisibility(View.VISIBLE);
		recordButton.setVisibility(View.GONE);
		wordsLengthText.setVisibility(View.VISIBLE);
		wordsMaxHint.setVisibility(View.VISIBLE);
	}

	protected void showEmojiMode() {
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

	/**
	 * toggleSoftInput shows the keyboard when hidden and hides it when shown, so the result
	 * depends on its state before the call.
	 */
	protected void showKeyboard() {
		emojiContainer.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		commentEdit.requestFocus();

	}

	/**
	 * Back first closes an open comment panel and restores the chat tab's reply view; otherwise a
	 * registered backListener handles it, or the activity finishes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (commentView != null && commentView.getVisibility() == View.VISIBLE) {
				commentView.setVisibility(View.GONE);
				// Assumes a fragment tagged chat is added and has a view, which is the case once
				// the chat tab has been opened.
				getSupportFragmentManager().findFragmentByTag("chat").getView().findViewById(R.id.reply).setVisibility(View.VISIBLE);
				return true;
			} else {
				// When finish is called the event still goes on to the default handling below.
				if (backListener == null) {
					finish();
				} else {
					backListener.onBackPressed(this);
					return true;
				}
			}
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Samples the microphone level every 200 ms while recording is true and updates the hint on
	 * the UI thread.
	 */
	private class RecordAmplitudeTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Exceptions inside the loop are ignored so a failed sample does not end the polling.
			while (recording) {
				try {
					Thread.sleep(200);
					recordElapsedMs += 200;
					publishProgress(recorder.getMaxAmplitude());
				} catch (Exception e) {
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			updateAmplitudeImage(values[0]);
			recordingTimeText.setText(recordElapsedMs / 1000 + "秒");
		}

		/**
		 * Maps the amplitude to one of nine images in steps of 2000: 5000 falls in 4000 to 6000
		 * and shows amplitude_03, while a negative value leaves the image unchanged.
		 */
		private void updateAmplitudeImage(int amplitude) {
			if (amplitude >= 0 && amplitude < 2000) {
				amplitudeImage.setImageResource(R.drawable.amplitude_01);
			} else if (amplitude >= 2000 && amplitude < 4000) {
				amplitudeImage.setImageResource(R.drawable.amplitude_02);
			} else if (amplitude >= 4000 && amplitude < 6000) {
				amplitudeImage.setImageResource(R.drawable.amplitude_03);
			} else if (amplitude >= 6000 && amplitude < 8000) {
				amplitudeImage.setImageResource(R.drawable.amplitude_04);
			} else if (amplitude >= 8000 && amplitude < 10000) {
				amplitudeImage.setImageResource(R.drawable.amplitude_05);
			} else if (amplitude >= 10000 && amplitude < 12000) {
				amplitudeImage.setImageResource(R.drawable.amplitude_06);
			} else if (amplitude >= 12000 && amplitude < 14000) {
				amplitudeImage.setImageResource(R.drawable.amplitude_07);
			} else if (amplitude >= 14000 && amplitude < 16000) {
				amplitudeImage.setImageResource(R.drawable.amplitude_08);
			} else if (amplitude >= 16000) {
				amplitudeImage.setImageResource(R.drawable.amplitude_09);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

		}
	};

	/**
	 * Called when the local clip ends: the progress task stops, the bar returns to 0 so the next
	 * play starts from the beginning, and cancel is enabled again.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		cancelButton.setEnabled(true);
		playerControlButton.setImageResource(R.drawable.audio_play);
		playing = false;
		playTask.cancel(true);
		playProgressBar.setProgress(0);
	}

	/**
	 * Posts the player position every 50 ms while playing is true; the seek bar's maximum is the
	 * duration, so positions map straight to progress.
	 */
	private class AudioProgressTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			while (playing) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				publishProgress(audioPlayer.getCurrentPosition());
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			playProgressBar.setProgress(values[0]);
		}
	}

	/**
	 * Handles every click registered in this file by comparing the source view with the stored
	 * fields.
	 */
	@Override
	public void onClick(View v) {
		// A logo tap raises the local support count at once and schedules the upload three seconds
		// later; a tap within that time restarts the wait, so a burst of taps sends one request.
		if (v == hostLogoView) {
			interactionCount++;
			if (hostCountdown != null) {
				hostCountdown.cancel();
			}

			// Interval 100 ms and total 3000 ms; only onFinish does anything.
			hostCountdown = new CountdownTimer(3000, 100) {
				@Override
				public void onFinish() {
					new ScoreUploadTask(hostVotes).execute("vn1", "v1");
				}
			};
			hostCountdown.start();
			// The local count goes up by one per tap and the bars are recomputed from both
			// displayed counts.
			hostSupportUsersText.setText(parseCount(hostSupportUsersText) + 1
					+ "");
			updateVoteBars(parseCount(hostSupportUsersText),
					parseCount(guestSupportUsersText));

			// The cover light fades from opaque to invisible over 500 ms and is then hidden.
			hostLogoCoverLight.setVisibility(View.VISIBLE);
			hostLogoCoverLight.startAnimation(createFadeAnimation(1, 0));
		} else if (v == guestLogoView) {
			interactionCount++;
			if (guestCountdown != null) {
				guestCountdown.cancel();
			}

			guestCountdown = new CountdownTimer(3000, 100) {
				@Override
				public void onFinish() {
					new ScoreUploadTask(guestVotes).execute("vn2", "v2");
				}
			};
			guestCountdown.start();
			guestSupportUsersText.setText(parseCount(guestSupportUsersText) + 1
					+ "");
			updateVoteBars(parseCount(hostSupportUsersText),
					parseCount(guestSupportUsersText));

			guestLogoCoverLight.setVisibility(View.VISIBLE);
			guestLogoCoverLight.startAnimation(createFadeAnimation(1, 0));
		} else if (v == commentEdit) {
			// Tapping the field switches from emoji mode back to text input without changing the
			// keyboard.
			emotionButton.setVisibility(View.VISIBLE);
			textButton.setVisibility(View.GONE);
			emojiContainer.setVisibility(View.GONE);
			commentEdit.requestFocus();
		} else if (v == emotionButton) {
			showEmojiMode();
			hideKeyboard();
		} else if (v == textButton) {
			showTextInputMode();
			showKeyboard();
		} else if (v == audioButton) {
			showTextButtonMode();
			hideKeyboard();
		} else if (v == playerControlButton) {
			// Play and pause only respond after a clip has been loaded for playback.
			if (hasVoiceRecord) {
				if (playing) {
					pausePlayback();
					((ImageButton) v)
							.setImageResource(R.drawable.audio_play);
				} else {
					startPlayback(playProgressBar.getProgress());
					((ImageButton) v)
							.setImageResource(R.drawable.audio_stop);
				}
			}
		} else if (v == sendButton) {
			Toast.makeText(BroadcastBaseActivity.this, "正在发送...",
					Toast.LENGTH_SHORT).show();
			StringBuilder data = new StringBuilder();
			// A visible player layout means a recorded clip is ready, so it is sent instead of the
			// typed text.
			if (audioPlayerLayout.getVisibility() == View.VISIBLE) {
				sendVoiceMessage(data);
			} else {
				sendChatText(data);
			}
		} else if (v == cancelButton) {
			// 取消录音，回到txt按钮
			audioPlayerLayout.setVisibility(View.GONE);
			recordButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);
			// Deletes the clip file; sending it again requires a new recording.
			voiceFile.delete();
			hasVoiceRecord = false;
		}

	}

	/**
	 * Each selection starts a new transaction that hides the other content fragments and adds or
	 * shows the chosen one; the menu tab instead opens a dialog and commits an empty transaction.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction
				.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		// The menu tab is not remembered, so when the menu is cancelled the previous content tab
		// is checked again.
		checkedTabId = checkedId == R.id.radiobtn_for_menu ? checkedTabId
				: checkedId;
		if (checkedId == R.id.radiobtn_for_broadcast) {
			// If the live fragment is not yet added, the existing instance is added under the live
			// tag.
			if (!liveFragment.isAdded()) {
				ensureLiveFragment();
				
				// 显示live Fragment，隐藏其他Fragment
				fragmentTransaction.hide(chatFragment)
						.hide(flowerFragment).hide(shakeFragment)
						.add(R.id.broadcast_room_fragment_container,
								liveFragment, "live").addToBackStack(null);
			} else {
				fragmentTransaction.hide(chatFragment).hide(flowerFragment)
						.hide(shakeFragment).show(liveFragment)
						.addToBackStack(null);
			}
		} else if (checkedId == R.id.radiobtn_for_chat) {
			if (!chatFragment.isAdded()) {
				// 隐藏live Fragment，显示chat Fragment
				chatFragment = new ChatFragment();
				// A chat fragment that is not added is replaced by a new instance before adding;
				// flower and shake follow the same pattern.
				fragmentTransaction.hide(liveFragment)
						.hide(flowerFragment).hide(shakeFragment)
						.add(R.id.broadcast_room_fragment_container,
								chatFragment, "chat").addToBackStack(null);
			} else {
				fragmentTransaction.hide(liveFragment).hide(flowerFragment)
						.hide(shakeFragment).show(chatFragment)
						.addToBackStack(null);
			}
		} else if (checkedId == R.id.radiobtn_for_flower) {
			if (!flowerFragment.isAdded()) {
				flowerFragment = new PresentFlowerFragment();
				fragmentTransaction.hide(liveFragment)
						.hide(chatFragment).hide(shakeFragment)
						.add(R.id.broadcast_room_fragment_container,
								flowerFragment, "flower").addToBackStack(null);
			} else {
				fragmentTransaction.hide(liveFragment).hide(chatFragment)
						.hide(shakeFragment).show(flowerFragment)
						.addToBackStack(null);
			}
		} else if (checkedId == R.id.radiobtn_for_shake) {
			if (!shakeFragment.isAdded()) {
				shakeFragment = new BroadcastShakeFragment();
				fragmentTransaction.hide(liveFragment)
						.hide(chatFragment).hide(flowerFragment)
						.add(R.id.broadcast_room_fragment_container,
								shakeFragment, "shake").addToBackStack(null);
			} else {
				fragmentTransaction.hide(liveFragment).hide(chatFragment)
						.hide(flowerFragment).show(shakeFragment)
						.addToBackStack(null);
			}
		} else if (checkedId == R.id.radiobtn_for_menu) {
			// 显示menu
			final View contentView = getWindow().findViewById(
					android.R.id.content);
			// The dialog height is half the visible window height minus the tab bar height: a 1920
			// px frame with a 150 px bar gives 810.
			Rect frame = new Rect();
			contentView.getWindowVisibleDisplayFrame(frame);
			RoomMenuDialog dialog = new RoomMenuDialog(
					BroadcastBaseActivity.this, frame
							.height()
							/ 2 - footTabGroup.getHeight(), findViewById(
							R.id.radiobtn_for_menu).getWidth(), checkedTabId,
					currentGameText.getText().toString());
			// Cancelling the menu re-checks the remembered tab, which runs this method again for
			// that tab.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					((RadioButton) findViewById(checkedTabId)).setChecked(true);
				}
			});
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}

		fragmentTransaction.commit();

	}

	/**
	 * The end callback hides both logo cover lights, whichever one was animating.
	 */
	private AlphaAnimation createFadeAnimation(float from, float to) {
		AlphaAnimation alphaAnimation = new AlphaAnimation(from, to);
		alphaAnimation.setDuration(500);
		final BroadcastBaseActivity activity = this;
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				activity.hostLogoCoverLight.setVisibility(View.GONE);
				activity.guestLogoCoverLight.setVisibility(View.GONE);
			}
		});
		return alphaAnimation;
	}

	/**
	 * Releases both players, stops the progress task, stops listening for calls and cancels queued
	 * Volley requests tagged with this activity.
	 */
	@Override
	protected void onDestroy() {
		if (vitamioPlayer != null) {
			vitamioPlayer.release();
		}
		if (audioPlayer != null) {
			if (playing) {
				playing = false;
				playTask.cancel(true);
			}
			audioPlayer.release();
		}
		telephonyManager.listen(callStateListener,
				PhoneStateListener.LISTEN_NONE);
		requestQueue.cancelAll(this);
		super.onDestroy();
	}

	/**
	 * Picks the live fragment class from the room type; unknown types get EmptyFootballFragment,
	 * and an existing fragment is kept.
	 */
	protected void ensureLiveFragment() {
		if (liveFragment == null) {
			if (roomType == 1) {
				liveFragment = new BasketballFragment();
			} else if (roomType == 2) {
				liveFragment = new FootballBroadcastFragment();
			} else if (roomType == 23) {//斯诺克直播间
				liveFragment = new SnookerBroadcastFragment2();
			} else if (roomType == 24) {//网球直播间
				liveFragment = new TennisBroadcastFragment2();
			} else if (roomType == 3) {
				liveFragment = new F1BroadcastFragment();
			} else if (roomType == 4) {
				liveFragment = new PointsBroadcastFragment();
			} else {
				liveFragment = new EmptyFootballFragment();
			}
		}
	}

	/**
	 * Posts the query string built by sendChatText as part of the URL, with no request body, and
	 * reports the result through the handler.
	 */
	private class ChatSendTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			HttpPost request = new HttpPost(
					"http://chat.sports.example:88/goscore/Livedata/NLUserChatTimely.ashx?"
							+ params[0]);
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

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				commentEdit.setText("");
				// After a successful send the chat list is refreshed from the last id the chat
				// fragment has seen.
				handler.obtainMessage(UPLOAD_SUCCESS).sendToTarget();
				if (chatFragment != null) {
					requestQueue.add(
							chatFragment.buildOrderedChatRequest(roomId,
									chatFragment.lastId, 1));
				}
			} else {
				handler.obtainMessage(UPLOAD_FAILED).sendToTarget();
			}
		}

	}

	/**
	 * Keeps the file it was created with, so the upload uses the clip that existed when send was
	 * pressed.
	 */
	private class VoiceUploadTask extends AsyncTask<String, Void, Boolean> {

		private File voiceFile;

		public VoiceUploadTask(File voice) {
			voiceFile = voice;
		}

		protected Boolean doInBackground(String... voiceData) {
			return com.evrotia.app.broadcastroom.data.UploadUtils.uploadFile(
					"http://upload.sports.example/UploadImg.php", voiceData[0], voiceFile);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				handler.obtainMessage(UPLOAD_SUCCESS).sendToTarget();
			} else {
				handler.obtainMessage(UPLOAD_FAILED).sendToTarget();
			}
		}
	}

	/**
	 * Message codes for the handler: success and failure come from the upload tasks'
	 * onPostExecute.
	 */
	private static final int UPLOAD_SUCCESS = 10;
	private static final int UPLOAD_FAILED = 20;
	private static final int PREPARE_AUDIO_PLAYER = 30;


	/**
	 * Created with the default constructor, so messages are handled on the thread that builds the
	 * activity, which is where the views may be changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOAD_SUCCESS:
				Toast.makeText(BroadcastBaseActivity.this, "发送成功！",
						Toast.LENGTH_SHORT).show();
				hideKeyboard();
				// A successful send closes the panel and brings back the audio switch and the chat
				// tab's reply view; the chat fragment must be added.
				commentView.setVisibility(View.GONE);
				if (hasAudio && gameStatus == 1) {
					playAudioCheckBox.setVisibility(View.VISIBLE);
				}
				getSupportFragmentManager().findFragmentByTag("chat").getView().findViewById(R.id.reply).setVisibility(View.VISIBLE);
				break;
			case UPLOAD_FAILED:
				Toast.makeText(BroadcastBaseActivity.this, "发送失败，请稍后再试！",
						Toast.LENGTH_SHORT).show();
				break;
			case PREPARE_AUDIO_PLAYER:
				Toast.makeText(BroadcastBaseActivity.this, "发送成功！",
						Toast.LENGTH_SHORT).show();
				// Clicking cancel runs the same cleanup as the user would: hides the player and
				// deletes the clip file.
				cancelButton.performClick();
				break;
			}
		}
	};

}
