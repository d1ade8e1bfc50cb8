/*
 * Delivers the parsed control and its text to the owning account request's dispatchUpdate with
 * mode 0, so the call runs where the task is posted.
 */
package com.jb.ggbook.ui.task;

import com.jb.ggbook.protocol.Control;

class ParsedResultTask implements Runnable {

	final UserAccountRequest owner;
	
	final String text;
	
	final Control data;
	
	ParsedResultTask(UserAccountRequest owner, String message, Control data) {
		this.owner = owner;
		this.text = message;
		this.data = data;
	}
	
	@Override
	public void run() {
		owner.dispatchUpdate(this.text, data, (byte)0);
	}

}
