/*
 * Passes the request to the updater's onUpdateDateNotify with mode 2; when that returns 0, the
 * stored result code and request go to the owner's net-failure handler.
 */
package com.jb.ggbook.ui.task;

import com.jb.ggbook.ui.component.ComponentCallback;
import com.jb.net.NetRequest;

class UpdateNotifyTask implements Runnable {

	final BasePage owner;
	
	final ComponentCallback updater;
	
	final NetRequest request;
	
	final byte resultCode;
	
	UpdateNotifyTask(BasePage owner, ComponentCallback updater, NetRequest request, byte resultCode) {
		this.owner = owner;
		this.updater = updater;
		this.request = request;
		this.resultCode = resultCode;
	}
	
	@Override
	public void run() {
		int result = updater.onUpdateDateNotify(null, request, (byte)2);
		if (result == 0) {
			owner.handleNetFail(resultCode, request);
		}
	}

}
