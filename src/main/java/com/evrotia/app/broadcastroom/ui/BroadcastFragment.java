/*
 * Shows only the base broadcast page: onCreateView stores the host activity, then calls
 * initListView and setupHeader and returns baseView, while setupPager does nothing.
 */
package com.evrotia.app.broadcastroom.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BroadcastFragment extends SpeechFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	roomActivity = (BaseActivity) getActivity();
		initListView(inflater);
    	setupHeader();
    	return baseView;
    }

	@Override
	public void setupPager() {
	}
}
