/*
 * Sends the reading directory and bookmark view an update notification with empty strings and code
 * -1, matching the notification PurchaseSuccessTask sends.
 */
package com.jb.ggbook.ui.task;

import com.jb.ggbook.ui.component.ReadingDirAndBookmarkView;

class ReadingViewUpdateTask implements Runnable
{
	final OnlineChapterPage host;
	final ReadingDirAndBookmarkView view;
	
	ReadingViewUpdateTask(OnlineChapterPage host, ReadingDirAndBookmarkView view)
	{
		this.host = host;
		this.view = view;
	}
	
	@Override
	public void run()
	{
		view.onUpdateDateNotify("", "", (byte)-1);
	}
}
