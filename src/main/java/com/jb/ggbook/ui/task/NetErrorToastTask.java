/*
 * Runnable that, when run, shows the net_error_tip string resource as a short toast.
 */
package com.jb.ggbook.ui.task;

import android.widget.Toast;

import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.mini.tool.R;

class NetErrorToastTask implements Runnable {

	final BasePage owner;
	
	NetErrorToastTask(BasePage owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		// Uses the application instance rather than an activity.
		Toast.makeText(GGBookMini.getInstance(), R.string.net_error_tip, Toast.LENGTH_SHORT).show();
	}

}
