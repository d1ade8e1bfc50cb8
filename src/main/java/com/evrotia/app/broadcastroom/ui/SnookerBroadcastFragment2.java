/*
 * Snooker variant of the live broadcast fragment, supplying its own layout, tab row and pager, and
 * two pages: a room view and a score view.
 */
package com.evrotia.app.broadcastroom.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evrotia.app.broadcastroom.R;
import com.evrotia.app.broadcastroom.view.DisableSwipeViewPager;

public class SnookerBroadcastFragment2 extends BroadcastLiveFragment {

	@Override
	public void setupViews(LayoutInflater inflater, ViewGroup container) {
		
		rootView = inflater.inflate(R.layout.fragment_snooker_broadcast, container, false);

		tabGroup = (RadioGroup) rootView.findViewById(R.id.broadcast_room_snooker_tabs);
		
		pager = (DisableSwipeViewPager) rootView.findViewById(R.id.snooker_views);
	}

	@Override
	public void setupExtras() {
		// Tab order must match the page order built in inflateViews: broadcast first, score
		// second.
		tabIds = new int[] {R.id.snooker_tab_for_broadcast, R.id.snooker_tab_for_score};
	}

	@Override
	public void loadAndAnimate() {
		super.loadAndAnimate();
		
		((RadioButton) rootView.findViewById(R.id.snooker_tab_for_broadcast)).setChecked(true);
	}

	@Override
	public void inflateViews(LayoutInflater inflater) {
		super.inflateViews(inflater);

		View score = inflater.inflate(R.layout.snooker_score, null);
		
		// Added after the base inflation, in the same order as tabIds.
		pageViews.add(roomView);
		pageViews.add(score);
	}

}
