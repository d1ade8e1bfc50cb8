/*
 * Builds the host's page view and wires it up. initLoader runs before host.reader attaches the
 * view's first child, and the page list is then reset to hold only this view before showPages is
 * called.
 */
package com.jb.ggbook.ui.task;

import android.view.ViewGroup;

import com.jb.ggbook.ui.component.ComponentCallback;
import com.jb.ggbook.ui.temp.BookPageManager;

class ViewInflateTask implements Runnable
{
	final OnlineChapterPage host;
	
	ViewInflateTask(OnlineChapterPage host)
	{
		this.host = host;
	}
	
	@Override
	public void run()
	{
		ComponentCallback view = BookPageManager.createPageView(host.host2.getActivity(), host, host);
		host.initLoader();
		host.reader.attachView(((ViewGroup)view).getChildAt(0));
		host.pageView = view;
		host.pages.clear();
		host.pages.add(host.pageView);
		host.showPages();
	}
}
