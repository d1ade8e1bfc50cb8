/*
 * F1 broadcast room built on the shared broadcast base. onCreate sets the F1 layout, then
 * bindHeader looks up the header, footer, tab group, audio checkbox and banner, and setupControls
 * adds the live fragment and wires the tabs and audio toggle; bindHeader must run first because
 * setupControls uses the views it assigns. The bottom tabs stay disabled until showRoomInfo
 * receives room details.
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
import com.evrotia.app.broadcastroom.model.RoomDetail;

/**
 * F1直播室
 * 
 */
public class FOneActivity extends BroadcastBaseActivity {

	private ImageView bannerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_f1_broadcast_room);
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
		bannerView = (ImageView) findViewById(R.id.f1_banner);
		// The banner fills the screen width and keeps a 720:202 ratio; for example, a 1080 px wide
		// display gives a height of 1080 / 720 * 202 = 303 px.
		ViewGroup.LayoutParams params = bannerView.getLayoutParams();
		params.width = getWindowManager().getDefaultDisplay().getWidth();
		params.height = (int) (params.width / 720f * 202f);
		bannerView.setLayoutParams(params);

		commentStub = (ViewStub) findViewById(R.id.make_words_stub);

		// Disable bottom tabs
		DisplayUtils.setGroupEnabled(footTabGroup, false);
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
		// initFragments must run before the transaction because it supplies liveFragment, which is
		// added as the container's starting content.
		initFragments();
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.add(R.id.broadcast_room_fragment_container,
				liveFragment);
		fragmentTransaction.commit();

		((RadioButton) findViewById(R.id.radiobtn_for_broadcast))
				.setChecked(true);
		
		// The tab listener is attached only after the broadcast tab is checked, so that initial
		// check does not reach this activity's tab handler.
		footTabGroup.setOnCheckedChangeListener(this);
		initMenuItems(roomType, hasAudio);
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
										// The label is chosen from the checkbox state at the end
										// of the animation, not the state when the animation
										// started.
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
									// Unchecking here fires this listener again with isChecked
									// false, which shows the pause toast, calls
									// pauseAudioIfPlaying and runs the animation.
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
