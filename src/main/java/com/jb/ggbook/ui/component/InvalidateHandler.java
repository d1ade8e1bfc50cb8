/*
 * Handler that redraws the owning keyword view when a message with what equal to 1 arrives and
 * ignores all other codes.
 */
package com.jb.ggbook.ui.component;

import android.os.Handler;
import android.os.Message;

class InvalidateHandler extends Handler{
	
	final SearchKeyWordView owner;
	
	InvalidateHandler(SearchKeyWordView owner) {
		this.owner = owner;
	}
	
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 1){
			owner.invalidate();
		}
	}
}
