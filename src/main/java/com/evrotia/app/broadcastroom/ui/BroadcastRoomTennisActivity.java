/*
 * Opens the tennis room on the shared base layout, then runs the inherited header binding and
 * content setup, in that order, after the view exists.
 */
package com.evrotia.app.broadcastroom.ui;

import android.os.Bundle;

import com.evrotia.app.broadcastroom.BroadcastRoomLayouts;

public class BroadcastRoomTennisActivity extends BroadcastRoomBaseActivity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(BroadcastRoomLayouts.activity_base_broadcast_room);
    bindHeader(BroadcastRoomLayouts.activity_base_broadcast_room);
    setupContent();
  }
}
