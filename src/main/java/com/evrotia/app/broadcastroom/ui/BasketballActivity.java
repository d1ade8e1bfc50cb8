/*
 * Basketball broadcast room: sets the shared base broadcast layout, then runs the inherited header
 * binding and control setup in that order.
 */
package com.evrotia.app.broadcastroom.ui;

import android.os.Bundle;

import com.evrotia.app.broadcastroom.R;

/**
 * 篮球直播室
 *
 */
public class BasketballActivity extends BroadcastBaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_broadcast_room);
		bindHeader(R.layout.activity_base_broadcast_room);
		setupControls();
	}

}
