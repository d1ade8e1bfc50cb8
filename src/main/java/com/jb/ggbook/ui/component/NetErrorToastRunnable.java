/*
 * Shows a short network error toast using the given CodeLoginView's context each time it runs.
 * Toast.show needs a thread with a Looper, so this should run on one, typically the UI thread.
 */
package com.jb.ggbook.ui.component;

import android.widget.Toast;

import com.jb.ggbook.mini.tool.R;

class NetErrorToastRunnable implements Runnable {
	final CodeLoginView view;

	NetErrorToastRunnable(CodeLoginView view) {
		super();
		this.view = view;
	}

	@Override
	public void run() {
		Toast.makeText(this.view.mContext, R.string.net_error_tip, Toast.LENGTH_SHORT).show();
	}
}
