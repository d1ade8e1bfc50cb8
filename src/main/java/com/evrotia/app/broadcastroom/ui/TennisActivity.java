package com.evrotia.app.broadcastroom.ui;

import android.os.Bundle;

import com.evrotia.app.broadcastroom.R;

/**
 * 网球直播室 (rooms of type 24 with ids from 20001 to 49999)
 */
public class TennisActivity extends BroadcastBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_broadcast_room);
        bindHeader(R.layout.activity_base_broadcast_room);
        setupControls();
    }
}
