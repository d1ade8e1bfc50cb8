/*
 * Passes each ViewPager page selection to the fragment given at construction: checkTab for a
 * BroadcastLiveFragment, checkPage for a SpeechFragment. Each constructor sets just one field, so
 * only that fragment hears of selections, and scroll events are ignored.
 */
package com.evrotia.app.broadcastroom.input;

import android.support.v4.view.ViewPager;

import com.evrotia.app.broadcastroom.ui.BroadcastLiveFragment;
import com.evrotia.app.broadcastroom.ui.SpeechFragment;

public class PageChangeListener implements ViewPager.OnPageChangeListener {

	private BroadcastLiveFragment fragment;
	
	private SpeechFragment page;
	
	public PageChangeListener(BroadcastLiveFragment fragment) {
		this.fragment = fragment;
	}

	public PageChangeListener(SpeechFragment fragment) {
		this.page = fragment;
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		if (fragment != null) {
			fragment.checkTab(position);
		}
		
		if (page != null) {
			page.checkPage(position);
		}
	}
}
