/*
 * Sets the base broadcast room layout as content, then calls bindRootViews with that same layout
 * id and setupListeners, in that order.
 */
package com.evrotia.app.broadcastroom.ui;

import android.os.Bundle;

import com.evrotia.app.broadcastroom.R;

public class BroadcastRoomActivity2 extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_broadcast_room);
        bindRootViews(R.layout.activity_base_broadcast_room);
        setupListeners();
    }
}
