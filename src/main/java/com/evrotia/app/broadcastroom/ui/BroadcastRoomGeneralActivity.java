/*
 * Shows the general broadcast room. It works like the F1 room, but its banner keeps a 640x120
 * ratio and its image comes from roomType. getBannerResId looks roomType up in BannerConfig's name
 * list and takes the drawable at the same position. The live fragment is added with a tag, and the
 * foot tabs stay disabled until showRoomStatus runs.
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

import com.evrotia.app.broadcastroom.BroadcastRoomDrawables;
import com.evrotia.app.broadcastroom.BroadcastRoomLayouts;
import com.evrotia.app.broadcastroom.R;
import com.evrotia.app.broadcastroom.config.BannerConfig;
import com.evrotia.app.broadcastroom.model.RoomStatus;
import com.evrotia.app.broadcastroom.util.ViewStateUtil;

public class BroadcastRoomGeneralActivity extends BroadcastRoomBaseActivity
{
  private ImageView bannerView;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(BroadcastRoomLayouts.activity_general_broadcast_room);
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
    this.bannerView = ((ImageView)findViewById(R.id.general_banner));
    // Stretch the banner to the screen width, keeping its 640x120 aspect ratio
    ViewGroup.LayoutParams params = this.bannerView.getLayoutParams();
    params.width = getWindowManager().getDefaultDisplay().getWidth();
    // For a 1080-pixel-wide display: 1080 / 640 = 1.6875, times 120 is 202.5, and the int cast
    // truncates that to 202.
    params.height = ((int)(params.width / 640.0F * 120.0F));
    this.bannerView.setLayoutParams(params);
    // roomType is read here, so it must already be set when onCreate calls bindHeader.
    this.bannerView.setImageResource(getBannerResId(this.roomType));
    ViewStateUtil.setViewEnabled(this.footTabGroup, false);
    requestRoomStatus();
  }

  // Looks up the banner drawable matching the given name, falling back to the general banner
  private int getBannerResId(String configName) {
    // i counts the position in bannerNames and is used as the index into bannerResIds, so the two
    // arrays must stay in the same order. If a name appears twice, the first match wins. A null
    // configName matches nothing and falls through to the general banner. For example, if the
    // matching name is third in bannerNames, i is 2 and bannerResIds[2] is returned.
    int i = 0;
    for (String name : BannerConfig.bannerNames) {
      if (name.equals(configName))
        return BannerConfig.bannerResIds[i];
      i++;
    }
    return BroadcastRoomDrawables.banner_general;
  }

  @Override
  public void showRoomStatus(RoomStatus roomStatus) {
    ViewStateUtil.setViewEnabled(this.footTabGroup, true);
    this.onlineUsersText.setText("在线 : " + Integer.toString(roomStatus.onlineCount));
    this.currentGameText.setText(roomStatus.currentGame);
    this.participateUsersText.setText("参与 : " + Integer.toString(roomStatus.participantCount));
  }

  @Override
  public void setupContent()
  {
    initFragments();
    this.fragmentTransaction = getSupportFragmentManager().beginTransaction();
    // The "live" tag lets the fragment manager find this fragment later with findFragmentByTag.
    this.fragmentTransaction.add(R.id.broadcast_room_fragment_container, this.liveFragment, "live").commit();
    ((RadioButton)findViewById(R.id.radiobtn_for_broadcast)).setChecked(true);
    this.footTabGroup.setOnCheckedChangeListener(this);
    initTabs();
    linkTabs(this.firstTab, this.middleTab);
    // The shake tab is hidden, so the middle tab links straight to the last one.
    this.footTabGroup.findViewById(R.id.radiobtn_for_shake).setVisibility(View.GONE);
    linkTabs(this.middleTab, this.lastTab);
    this.playAudioCheckBox.setOnCheckedChangeListener(new GeneralAudioCheckListener(this));
  }
}
