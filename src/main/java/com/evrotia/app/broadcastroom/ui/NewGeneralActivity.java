/*
 * A broadcast room for general categories that reuses BaseActivity's state and adds a banner
 * chosen by room name. It binds its own head and foot views and keeps the foot tabs disabled until
 * the room statistics arrive. It then queues requests for the room info and statistics, whose
 * results come back through applyRoomInfo and applyRoomStat. The audio check box starts or pauses
 * playback and plays a short slide animation.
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
import com.evrotia.app.broadcastroom.model.Broadcast;
import com.evrotia.app.broadcastroom.model.TeamScore;

public class NewGeneralActivity extends BaseActivity {
	private ImageView bannerImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_general_broadcast_room);
		bindRootViews(R.id.broadcast_room_head);
		setupListeners();
	}
	
	@Override
	public void bindRootViews(int headId) {
		// Looks up the head by view id and finds the text fields inside it, then finds the foot
		// controls in the whole layout.
		headView = findViewById(headId);
		onlineUsersText = (TextView) headView.findViewById(R.id.broadcast_room_online_users);
		currentGameText = (TextView) headView.findViewById(R.id.broadcast_room_current_game);
		participateUsersText = (TextView) headView.findViewById(R.id.broadcast_room_participate_users);
		footView = findViewById(R.id.broadcast_room_foot);
		audioCheckBox = (CheckBox) findViewById(R.id.play_audio_broadcast);
		footTabGroup = (RadioGroup) findViewById(R.id.foot_tab_group);
		bannerImage = (ImageView) findViewById(R.id.general_banner);
		commentStub = (ViewStub) findViewById(R.id.make_words_stub);
		
		// Banner fills the screen width with a 640x120 aspect ratio
		ViewGroup.LayoutParams layoutParams = bannerImage.getLayoutParams();
		layoutParams.width = getWindowManager().getDefaultDisplay().getWidth();
		// Example: a screen 1080 pixels wide gives 1080 / 640 × 120 = 202.5, which is truncated to
		// 202 pixels high.
		layoutParams.height = (int) (layoutParams.width / 640f * 120);
		bannerImage.setLayoutParams(layoutParams);
		
		bannerImage.setImageResource(getBannerResId(roomName));
		DisplayUtils.setGroupEnabled(footTabGroup, false);
	}

	/**
	 * Scans categoryNames in order and returns the banner at the same position in bannerResIds, so
	 * the two arrays must stay aligned. A null or unknown room name matches nothing and gets the
	 * general banner.
	 */
	private int getBannerResId(String roomName) {
		int index = 0;
		
		for (String name : BroadcastConfig.categoryNames) {
			if (name.equals(roomName)) {
				return BroadcastConfig.bannerResIds[index];
			}
			index++;
		}
		
		return R.drawable.banner_general;
	}

	@Override
	public void applyRoomInfo(Broadcast gameInfo) {
		currentGameText.setText(gameInfo.description);
	}
	
	@Override
	protected void applyRoomStat(TeamScore roomStat) {
		// Shows the stat's type field as the online count and its count field as the participant
		// count, then enables the tabs that bindRootViews disabled.
		onlineUsersText.setText("在线 : " + roomStat.type);
		participateUsersText.setText("参与 : " + roomStat.count);
		DisplayUtils.setGroupEnabled(footTabGroup, true);
	}
	
	@Override
	public void setupListeners() {
		setupFragments();
		
		((RadioButton) findViewById(R.id.radiobtn_for_broadcast)).setChecked(true);
		footTabGroup.setOnCheckedChangeListener(this);
		setupMenuItems(roomType, hasAudio);
		footTabGroup.findViewById(R.id.radiobtn_for_shake).setVisibility(View.GONE);
		
		updateAudioCheckBox(hasAudio, gameState);
		
		requestQueue.add(buildInfoRequest(gameId));
		requestQueue.add(buildStatRequest(gameId));
		
		audioCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Slides left by 0.8 of the box's left offset and back again. REVERSE with one
				// repeat runs 600 ms out and 600 ms back; a left offset of 100, for example, moves
				// the box to -80 pixels.
				TranslateAnimation animation = new TranslateAnimation(0.0f,
						audioCheckBox.getLeft() * -0.8f, 0.0f, 0.0f);
				animation.setDuration(600);
				animation.setRepeatMode(TranslateAnimation.REVERSE);
				animation.setRepeatCount(1);
				animation.setInterpolator(new OvershootInterpolator());
				
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// Reads the state when the animation ends rather than using isChecked, so
						// the label matches the box at that moment.
						if (audioCheckBox.isChecked()) {
							audioCheckBox.setText("音频关闭");
						} else {
							audioCheckBox.setText("音频开启");
						}
					}
				});
				
				if (isChecked) {
					if (!vitamioInstalled) {
						if (initVitamio()) {
							Toast.makeText(getApplicationContext(), "播放音频", Toast.LENGTH_SHORT).show();
							togglePlayback();
							audioCheckBox.startAnimation(animation);
						} else {
							// Unchecking the box re-enters this listener with isChecked false, so
							// the pause toast and the animation run as well.
							audioCheckBox.setChecked(false);
						}
					} else {
						Toast.makeText(getApplicationContext(), "播放音频", Toast.LENGTH_SHORT).show();
						togglePlayback();
						audioCheckBox.startAnimation(animation);
					}
				} else {
					Toast.makeText(getApplicationContext(), "暂停音频", Toast.LENGTH_SHORT).show();
					onPausePlayback();
					audioCheckBox.startAnimation(animation);
				}
			}
		});
	}
}
