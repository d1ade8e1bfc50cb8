/*
 * Runnable whose type picks the action: 3 shows the message as a long toast on the given activity,
 * and 2 opens the local page for request code -2041 with message and detail as a string pair.
 */
package com.jb.ggbook.ui.task;

import android.app.Activity;
import android.widget.Toast;

import com.jb.ggbook.ui.PageManager;
import com.jb.ggbook.ui.model.StringPair;
import com.jb.net.NetRequest;

class MessageTask implements Runnable {

	final UserBehaviorReporter owner;
	
	final int type;
	
	final Activity activity;
	
	final String message;
	
	final String detail;
	
	MessageTask(UserBehaviorReporter owner, int type, Activity activity, String message, String detail) {
		this.owner = owner;
		this.type = type;
		this.activity = activity;
		this.message = message;
		this.detail = detail;
	}
	
	@Override
	public void run() {
		// Any other type does nothing.
		if (type == 3) {
			Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
		} else if (type == 2) {
			NetRequest request = UrlHelper.createLocalRequest(-2041);
			PageManager.getInstance().openPage(request, new StringPair(message, detail));
		}
	}
	
}
