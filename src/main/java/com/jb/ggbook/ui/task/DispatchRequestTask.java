/*
 * Runnable that, when run, passes the request given at construction to the page manager
 * singleton's open method.
 */
package com.jb.ggbook.ui.task;

import com.jb.ggbook.ui.PageManager;
import com.jb.net.NetRequest;

class DispatchRequestTask implements Runnable {

	final UserBehaviorReporter owner;
	
	final NetRequest request;
	
	DispatchRequestTask(UserBehaviorReporter owner, NetRequest request) {
		this.owner = owner;
		this.request = request;
	}
	
	@Override
	public void run() {
		PageManager.getInstance().open(request);
	}

}
