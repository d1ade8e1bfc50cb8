/*
 * Asks the target page to handle the request with update mode 2; a return of 0 makes the owner's
 * net-failure handler receive the stored result code and request.
 */
package com.jb.ggbook.ui.task;

import com.jb.net.NetRequest;

class CallbackTask implements Runnable {

	final BasePage owner;

	final BasePage target;
	
	final NetRequest request;
	
	final byte resultCode;
	
	CallbackTask(BasePage owner, BasePage target, NetRequest request, byte resultCode) {
		this.owner = owner;
		this.target = target;
		this.request = request;
		this.resultCode = resultCode;
	}
	
	@Override
	public void run() {
		int result = target.dispatchUpdate(null, request, (byte)2);
		if (result == 0) {
			owner.handleNetFail(resultCode, request);
		}
	}

}
