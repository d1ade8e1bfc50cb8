/*
 * Reports a network failure. It passes the localized error tip to the host's addChapter with mode
 * 0. If the host has no page view yet, it sends code 3 to the PageManager's current view instead.
 */
package com.jb.ggbook.ui.task;

import android.app.Activity;

import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.ui.PageManager;
import com.jb.ggbook.ui.component.ComponentCallback;

class NetErrorTask implements Runnable
{
	final OnlineChapterPage host;
	final Activity activity;
	
	NetErrorTask(OnlineChapterPage host, Activity activity)
	{
		this.host = host;
		this.activity = activity;
	}
	
	@Override
	public void run()
	{
		String error = activity.getResources().getString(R.string.net_error_tip);
		int mode = 0;
		host.addChapter(error, mode);
		if(null == host.pageView)
		{
			ComponentCallback pageView = (ComponentCallback)PageManager.getInstance().getCurrentView();
			// Nothing is notified when PageManager has no current view.
			if(null != pageView)
				pageView.onOperationResultNotify(null, (byte)3);
		}
	}
}
