/*
 * Snooker tab of the broadcast room, built on SpeechFragment. It supplies its own layout, tab
 * group and pager, and shows two pages: the inherited baseView and a score page.
 */
package com.evrotia.app.broadcastroom.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evrotia.app.broadcastroom.R;
import com.evrotia.app.broadcastroom.view.DisableSwipeViewPager;

public class SnookerBroadcastFragment extends SpeechFragment {

	@Override
	public void onCreateContainer(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.fragment_snooker_broadcast, container, false);
		radioGroup = (RadioGroup)rootView.findViewById(R.id.broadcast_room_snooker_tabs);
        viewPager = (DisableSwipeViewPager) rootView.findViewById(R.id.snooker_views);
	}

	@Override
	public void onLayoutReady() {
		// Tab ids are listed in the same order as the pages added in initListView: broadcast
		// first, score second.
		radioIds = new int[]{R.id.snooker_tab_for_broadcast, R.id.snooker_tab_for_score};
	}

	@Override public void setupHeader() {
		// The broadcast tab is checked only after the parent header setup has run.
		super.setupHeader();
		((RadioButton) rootView.findViewById(R.id.snooker_tab_for_broadcast)).setChecked(true);
	}

	@Override public void initListView(LayoutInflater inflater) {
		super.initListView(inflater);
		// Inflated without a parent, so layout params on its XML root are not applied.
		View scoreView = inflater.inflate(R.layout.snooker_score, null);
	    pageViews.add(baseView);
	    pageViews.add(scoreView);
	}
}
