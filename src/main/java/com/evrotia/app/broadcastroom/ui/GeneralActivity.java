/*
 * General broadcast room built on the shared broadcast base, with a banner picked per category.
 * bindHeader looks up the header, footer, tab group, audio checkbox and banner, sizes the banner
 * and chooses its image from roomName; setupControls then adds the live fragment and wires the
 * tabs and audio toggle. The bottom tabs stay disabled from binding until showRoomInfo re-enables
 * them with room details.
 */
package com.evrotia.app.broadcastroom.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.app.broadcastroom.R;
import com.evrotia.app.broadcastroom.data.DisplayUtils;
import com.evrotia.app.broadcastroom.match.BroadcastConfig;
import com.evrotia.app.broadcastroom.model.RoomDetail;

/**
 * General broadcast room.
 * 
 */
public class GeneralActivity extends BroadcastBaseActivity {

	private ImageView bannerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_general_broadcast_room);
		bindHeader(R.id.broadcast_room_head);
		setupControls();
	}

	@Override
	public void bindHeader(int headId) {
		roomHeadView = findViewById(headId);
		onlineUsersText = (TextView) roomHeadView.findViewById(R.id.broadcast_room_online_users);
		currentGameText = (TextView) roomHeadView.findViewById(R.id.broadcast_room_current_game);
		participateUsersText = (TextView) roomHeadView.findViewById(R.id.broadcast_room_participate_users);
		footView = findViewById(R.id.broadcast_room_foot);
		playAudioCheckBox = (CheckBox) findViewById(R.id.play_audio_broadcast);
		footTabGroup = (RadioGroup) findViewById(R.id.foot_tab_group);
		bannerView = (ImageView) findViewById(R.id.general_banner);
		// The banner width is the screen width and its height keeps a 640:120 ratio; a 1080 px
		// display gives 1080 / 640 * 120 = 202.5, truncated to 202 px.
		ViewGroup.LayoutParams params = bannerView.getLayoutParams();
		params.width = getWindowManager().getDefaultDisplay().getWidth();
		params.height = (int) (params.width / 640f * 120f);
		bannerView.setLayoutParams(params);
		// roomName is read here, so it must already hold its value when bindHeader runs.
		int resId = getBannerResId(roomName);
		bannerView.setImageResource(resId);	
		
		commentStub = (ViewStub) findViewById(R.id.make_words_stub);
		
		// Disable bottom tabs
		DisplayUtils.setGroupEnabled(footTabGroup, false);
	}
	
	/**
	 * Walks categoryNames with a parallel index into bannerResIds, so both arrays must stay
	 * aligned. The first equal name wins, and a null or unknown roomName falls through to the
	 * general banner.
	 */
	private int getBannerResId(String roomName) {
		int i = 0;
		for (String name : BroadcastConfig.categoryNames) {
			if (name.equals(roomName)) {
				return BroadcastConfig.bannerResIds[i];
			}
			++i;
		}
		
		return R.drawable.banner_general;
	}

	@Override
	public void showRoomInfo(RoomDetail roomDetail) {
		// Enable bottom tabs
		DisplayUtils.setGroupEnabled(footTabGroup, true);
				
		// Fills the header texts from the room detail: the online label shows roomType and the
		// participants label shows maxPlayers.
		onlineUsersText.setText("在线 : "+Integer.toString(roomDetail.roomType));
		currentGameText.setText(roomDetail.title);
		participateUsersText.setText("参与 : "+Integer.toString(roomDetail.maxPlayers));
	}

	@Override
	public void setupControls() {
		initFragments();
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// Added under the tag "live" so the fragment manager can look it up later by tag;
		// initFragments must run first because it supplies liveFragment.
		fragmentTransaction.add(R.id.broadcast_room_fragment_container,
				liveFragment, "live").commit();
		((RadioButton) findViewById(R.id.radiobtn_for_broadcast))
				.setChecked(true);
		

		// The listener is attached after the broadcast tab is checked, so that initial selection
		// does not call this activity's tab handler.
		footTabGroup.setOnCheckedChangeListener(this);
		initMenuItems(roomType, hasAudio);
		// Runs after initMenuItems, so the shake tab stays hidden whatever that call set up.
		footTabGroup.findViewById(R.id.radiobtn_for_shake).setVisibility(
				View.GONE);
		updateAudioVisibility(hasAudio, gameStatus);
		playAudioCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// 向左移动按钮左边距的0.8倍，再反向移回，y不变
						TranslateAnimation toRightAnimation = new TranslateAnimation(
								0f, playAudioCheckBox.getLeft() * -0.8f, 0f, 0f);
						// 600 ms with one reverse repeat, so the button slides left by 0.8 of its
						// left offset and back in about 1.2 s; with a left of 100 px it shifts 80
						// px left and returns.
						toRightAnimation.setDuration(600);
						toRightAnimation.setRepeatMode(Animation.REVERSE);
						toRightAnimation.setRepeatCount(1);
						toRightAnimation
								.setInterpolator(new OvershootInterpolator());
						toRightAnimation
								.setAnimationListener(new Animation.AnimationListener() {

									@Override
									public void onAnimationStart(
											Animation animation) {

									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {

									}

									@Override
									public void onAnimationEnd(
											Animation animation) {
										// The label reflects the checkbox state when the animation
										// ends, not when it began.
										if (playAudioCheckBox.isChecked()) {
											playAudioCheckBox
													.setText("音频关闭");
										} else {
											playAudioCheckBox
													.setText("音频开启");
										}
									}
								});

						if (isChecked) {
							if(!vitamioInstalled) {
								if (prepareVitamio()) {
									Toast.makeText(getApplicationContext(), "播放音频", Toast.LENGTH_SHORT).show();
									toggleVitamioPlayback();
								    playAudioCheckBox.startAnimation(toRightAnimation);
								} else {
									// Unchecking here re-enters this listener with isChecked
									// false, which shows the pause toast, calls
									// pauseAudioIfPlaying and starts the animation.
									playAudioCheckBox.setChecked(false);
								}
							} else {
								Toast.makeText(getApplicationContext(), "播放音频", Toast.LENGTH_SHORT).show();
								toggleVitamioPlayback();
								playAudioCheckBox.startAnimation(toRightAnimation);
							}
						} else {
							Toast.makeText(getApplicationContext(), "暂停音频", Toast.LENGTH_SHORT).show();
							pauseAudioIfPlaying();
							playAudioCheckBox.startAnimation(toRightAnimation);
						}
					}
				});
	}
}
