/*
 * Shows a short network-error toast in the GetPWView's context; run it on a thread with a Looper.
 */
package com.jb.ggbook.ui.component;

import android.widget.Toast;

import com.jb.ggbook.mini.tool.R;

class GetPWNetErrorTask implements Runnable {
	
	final GetPWView view;
	
	GetPWNetErrorTask(GetPWView view){
		this.view = view;
	}

	@Override
	public void run() {
		Toast.makeText(view.mContext, R.string.net_error_tip, Toast.LENGTH_SHORT).show();
	}

}
