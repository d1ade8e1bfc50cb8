/*
 * Gives activities shared lifecycle behaviour: it reports start and stop to EasyTracker, passes
 * activity results to the SettingsView helper, and calls AppHelper after each finish and
 * startActivity.
 */
package com.evrotia.app.news;

import android.app.Activity;
import android.content.Intent;
import android.widget.RelativeLayout;

import com.evrotia.app.data.AppHelper;
import com.evrotia.app.view.SettingsView;

public class NewsBaseActivity extends Activity {
	SettingsView viewHelper;
	RelativeLayout rootLayout;
	
	void exit(){
		finish();
	}
	
	void registerHelper(){
		// viewHelper must be assigned before this is called, or a NullPointerException is thrown.
		viewHelper.bindActivity(this);
	}
	@Override
	public void onStart() {
	    super.onStart();
	    com.google.analytics.tracking.android.EasyTracker.getInstance().activityStart(this);
	}

	
	@Override
	public void onStop() {
	    super.onStop();
	    com.google.analytics.tracking.android.EasyTracker.getInstance().activityStop(this);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // The same null rule applies here, for any activity result that arrives before viewHelper
        // is set.
        viewHelper.onShareActivityResult(requestCode, resultCode, data);
    }
	
	@Override
	public void finish() {
		super.finish();
		// This runs after every finish, including calls from exit and from subclasses.
		AppHelper.pushRight(this);
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// This runs for every single-argument startActivity made by this activity or its
		// subclasses.
		AppHelper.pushLeft(this);
	}
}
