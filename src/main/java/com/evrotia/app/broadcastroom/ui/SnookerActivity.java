/*
 * Shows a broadcast room: it sets the shared base layout, passes that same layout id to
 * bindHeader, then calls setupControls.
 */
package com.evrotia.app.broadcastroom.ui;

import android.os.Bundle;

import com.evrotia.app.broadcastroom.R;

public class SnookerActivity extends BroadcastBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_broadcast_room);
        bindHeader(R.layout.activity_base_broadcast_room);
        setupControls();
    }
}
