/*
 * Asks the PageManager singleton to trim its cache.
 */
package com.jb.ggbook.ui.task;

import com.jb.ggbook.ui.PageManager;

class ReaderRefreshTask implements Runnable
{
	final OnlineChapterPage host;
	
	ReaderRefreshTask(OnlineChapterPage host)
	{
		this.host = host;
	}
	
	@Override
	public void run()
	{
		PageManager.getInstance().trimCache();
	}
}
