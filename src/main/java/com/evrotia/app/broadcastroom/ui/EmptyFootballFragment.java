/*
 * Shows the shared live room page on its own: it inflates the base views, starts loading and
 * returns the room view.
 */
package com.evrotia.app.broadcastroom.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class EmptyFootballFragment extends BroadcastLiveFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		inflateViews(inflater);
		loadAndAnimate();
		return roomView;
	}

	/**
	 * Left empty, so no tab ids are set for this room.
	 */
	@Override
	public void setupExtras() {
	}
	
}
