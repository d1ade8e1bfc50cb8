/*
 * Delivers parsed data to the owner page's dispatchUpdate with mode 0, named by the owner's
 * request URL, or null if there is no request.
 */
package com.jb.ggbook.ui.task;

import com.jb.ggbook.protocol.Control;

class ParsedDataTask implements Runnable {

	final BasePage owner;
	
	final Control data;
	
	ParsedDataTask(BasePage owner, Control data) {
		this.owner = owner;
		this.data = data;
	}
	
	@Override
	public void run() {
		String requestName = null != owner.request ? owner.request.getUrl() : null;
		owner.dispatchUpdate(requestName, data, (byte)0);
	}

}
