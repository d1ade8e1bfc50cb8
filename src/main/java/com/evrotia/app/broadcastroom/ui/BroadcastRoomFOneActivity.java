/*
 * Shows the F1 broadcast room. onCreate loads the F1 layout, binds the header texts, the foot bar
 * and a banner scaled to the screen width, disables the foot tabs and calls requestRoomStatus,
 * then adds the live fragment and wires the tabs and the audio toggle. showRoomStatus turns the
 * tabs back on and fills in the header counts.
 */
package com.evrotia.app.broadcastroom.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evrotia.app.broadcastroom.BroadcastRoomLayouts;
import com.evrotia.app.broadcastroom.R;
import com.evrotia.app.broadcastroom.model.RoomStatus;
import com.evrotia.app.broadcastroom.util.ViewStateUtil;

public class BroadcastRoomFOneActivity extends BroadcastRoomBaseActivity
{
  private ImageView bannerView;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The content view must be set before bindHeader, because every lookup there goes through
    // findViewById.
    setContentView(BroadcastRoomLayouts.activity_f1_broadcast_room);
    bindHeader(R.id.broadcast_room_head);
    setupContent();
  }

  @Override
  public void bindHeader(int headId)
  {
    this.headerView = findViewById(headId);
    this.onlineUsersText = ((TextView)this.headerView.findViewById(R.id.broadcast_room_online_users));
    this.currentGameText = ((TextView)this.headerView.findViewById(R.id.broadcast_room_current_game));
    this.participateUsersText = ((TextView)this.headerView.findViewById(R.id.broadcast_room_participate_users));
    this.footView = findViewById(R.id.broadcast_room_foot);
    this.playAudioCheckBox = ((CheckBox)findViewById(R.id.play_audio_broadcast));
    this.footTabGroup = ((RadioGroup)findViewById(R.id.foot_tab_group));
    this.bannerView = ((ImageView)findViewById(R.id.f1_banner));
    // Stretch the banner to the screen width, keeping its 720x202 aspect ratio
    ViewGroup.LayoutParams params = this.bannerView.getLayoutParams();
    params.width = getWindowManager().getDefaultDisplay().getWidth();
    // For a 1080-pixel-wide display: 1080 / 720 = 1.5, and 1.5 * 202 gives a height of 303.
    params.height = ((int)(params.width / 720.0F * 202.0F));
    this.bannerView.setLayoutParams(params);
    // The tabs stay disabled until showRoomStatus runs, since that is the only place here that
    // enables them.
    ViewStateUtil.setViewEnabled(this.footTabGroup, false);
    requestRoomStatus();
  }

  @Override
  public void showRoomStatus(RoomStatus roomStatus)
  {
    ViewStateUtil.setViewEnabled(this.footTabGroup, true);
    // Counts are shown after a fixed label, so an onlineCount of 12 reads "在线 : 12".
    this.onlineUsersText.setText("在线 : " + Integer.toString(roomStatus.onlineCount));
    this.currentGameText.setText(roomStatus.currentGame);
    this.participateUsersText.setText("参与 : " + Integer.toString(roomStatus.participantCount));
  }

  @Override
  public void setupContent()
  {
    initFragments();
    this.fragmentTransaction = getSupportFragmentManager().beginTransaction();
    // The live fragment is the first page shown in the container.
    this.fragmentTransaction.add(R.id.broadcast_room_fragment_container, this.liveFragment);
    this.fragmentTransaction.commit();
    ((RadioButton)findViewById(R.id.radiobtn_for_broadcast)).setChecked(true);
    this.footTabGroup.setOnCheckedChangeListener(this);
    initTabs();
    linkTabs(this.firstTab, this.middleTab);
    // The shake tab is hidden, so the middle tab is linked straight to the last one.
    this.footTabGroup.findViewById(R.id.radiobtn_for_shake).setVisibility(View.GONE);
    linkTabs(this.middleTab, this.lastTab);
    this.playAudioCheckBox.setOnCheckedChangeListener(new FOneAudioCheckListener(this));
  }
}
