/*
 * Runnable that builds a local request with code -2020 and opens it through the page manager,
 * passing the stored request as that page's data.
 */
package com.jb.ggbook.ui.task;

import com.jb.ggbook.ui.PageManager;
import com.jb.net.NetRequest;

class RequestSubmitTask implements Runnable {

	final BasePage owner;
	
	final NetRequest request;
	
	RequestSubmitTask(BasePage owner, NetRequest request) {
		this.owner = owner;
		this.request = request;
	}
	
	@Override
	public void run() {
		NetRequest loader = UrlHelper.createLocalRequest(-2020);
		PageManager.getInstance().openPage(loader, request);
	}

}
