/*
 * Sets up the F1 broadcast room screen: bindRootViews finds the header, footer and audio views and
 * sizes the banner, then setupListeners attaches fragments and listeners and queues the room info
 * and stat requests. The footer tabs stay disabled until applyRoomStat fills in the counts, and
 * applyRoomInfo only sets the title text.
 */
package com.evrotia.app.broadcastroom.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evrotia.app.broadcastroom.R;
import com.evrotia.app.broadcastroom.data.DisplayUtils;
import com.evrotia.app.broadcastroom.model.Broadcast;
import com.evrotia.app.broadcastroom.model.TeamScore;

public class BroadcastRoomActivity extends BaseActivity {
	private ImageView banner;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_f1_broadcast_room);
		// Must run before setupListeners, which uses footTabGroup and audioCheckBox assigned here.
		bindRootViews(R.id.broadcast_room_head);
		setupListeners();
	}
	
	/**
	 * 绑定根界面控件
	 * @param topId 头部控件ID
	 */
	@Override
	protected void bindRootViews(final int topId) {
		headView = findViewById(topId);
		onlineUsersText = (TextView) headView.findViewById(R.id.broadcast_room_online_users);
		currentGameText = (TextView) headView.findViewById(R.id.broadcast_room_current_game);
		participateUsersText = (TextView) headView.findViewById(R.id.broadcast_room_participate_users);
		footView = findViewById(R.id.broadcast_room_foot);
		footTabGroup = (RadioGroup) findViewById(R.id.foot_tab_group);
		
		audioCheckBox = (CheckBox) findViewById(R.id.play_audio_broadcast);
		banner = (ImageView) findViewById(R.id.f1_banner);
		ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
		layoutParams.width = getWindowManager().getDefaultDisplay().getWidth();
		// 横幅按 720x202 的比例缩放到屏幕宽度
		layoutParams.height = (int) (layoutParams.width / 720f * 202f);
		// On a 1080-pixel-wide screen the height is 1080 / 720 * 202 = 303; the int cast drops any
		// fraction.
		banner.setLayoutParams(layoutParams);
		commentStub = (ViewStub) findViewById(R.id.make_words_stub);
		DisplayUtils.setGroupEnabled(footTabGroup, false);
	}
	
	/** The F1 header has no teams (see bindRootViews): only the title and the counts. */
	@Override
	public void applyRoomInfo(Broadcast gameInfo) {
		currentGameText.setText(gameInfo.description);
	}

	@Override
	protected void applyRoomStat(TeamScore roomStat) {
		// The online count is read from roomStat.type and the participant count from
		// roomStat.count; once stats arrive the footer tabs are enabled.
		onlineUsersText.setText("在线 : " + roomStat.type);
		participateUsersText.setText("参与 : " + roomStat.count);
		DisplayUtils.setGroupEnabled(footTabGroup, true);
	}

	@Override
	protected void setupListeners() {
		setupFragments();
		((RadioButton)findViewById(R.id.radiobtn_for_broadcast)).setChecked(true);
		footTabGroup.setOnCheckedChangeListener(this);
		setupMenuItems(roomType, hasAudio);
		footTabGroup.findViewById(R.id.radiobtn_for_shake).setVisibility(View.GONE);
		updateAudioCheckBox(hasAudio, gameState);
		// Attached after updateAudioCheckBox, so any state that call sets does not go through
		// AudioCheckedListener and start playback.
		audioCheckBox.setOnCheckedChangeListener(new AudioCheckedListener(this));
		requestQueue.add(buildInfoRequest(gameId));
		requestQueue.add(buildStatRequest(gameId));
	}
}
