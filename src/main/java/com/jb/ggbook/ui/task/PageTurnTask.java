/*
 * Opens a chapter in the host's reader. While the page view is animating, it calls onEnter and
 * returns without opening anything. Otherwise, if the host is not the current view and loadState
 * is 1, the reader state is reinitialized and the page reloaded first.
 */
package com.jb.ggbook.ui.task;

import com.jb.book.render.model.ChapterData;
import com.jb.ggbook.cache.download.DownloadManager;

class PageTurnTask implements Runnable
{
	final OnlineChapterPage host;
	final ChapterData item;
	
	PageTurnTask(OnlineChapterPage host, ChapterData item)
	{
		this.host = host;
		this.item = item;
	}
	
	@Override
	public void run()
	{
		if(host.host2.getPageView().isAnimating())
		{
			host.onEnter();
			return;
		}		
		if(!host.isCurrentView())
		{
			if(1 == host.loadState)
			{					
				host.initReaderState();
				host.reloadPage();
			}
		}
		if(null != host.reader)
		{
			DownloadManager.getInstance().requestPage(host.bookId2, item.chapterId);
					
			// A loadState of 1 is passed to openChapter as a flag, then reset to 0 so the next
			// open does not repeat it.
			host.reader.openChapter(item, 1 == host.loadState);
			host.loadState = 0;
			host.setSelectionMode(false);
		}
	}
}
