/*
 * Supplies a points-broadcast screen to the BroadcastLiveFragment flow: setupViews inflates its
 * own layout into the inherited rootView, tabGroup and pager fields, and inflateViews adds
 * roomView as a page.
 */
package com.evrotia.app.broadcastroom.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.evrotia.app.broadcastroom.R;
import com.evrotia.app.broadcastroom.view.DisableSwipeViewPager;

public class PointsBroadcastFragment extends BroadcastLiveFragment {

	@Override
	public void setupViews(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.fragment_points_broadcast, container, false);
		tabGroup = (RadioGroup) rootView.findViewById(R.id.broadcast_room_points_tabs);
		pager = (DisableSwipeViewPager) rootView.findViewById(R.id.points_views);
	}

	@Override
	public void setupExtras() {
		super.setupExtras();
	}

	@Override
	public void loadAndAnimate() {
		super.loadAndAnimate();
	}

	@Override
	public void inflateViews(LayoutInflater inflater) {
		super.inflateViews(inflater);
		// Runs after super.inflateViews, so roomView is appended after whatever the parent already
		// put into pageViews.
		pageViews.add(roomView);
	}

}
