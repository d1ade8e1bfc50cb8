/*
 * Shows a short toast confirming the purchase, then tells the book introduction view to update
 * with empty strings and code -1.
 */
package com.jb.ggbook.ui.task;

import android.widget.Toast;

import com.jb.ggbook.ui.component.BookIntroductionPageView;

class PurchaseSuccessTask implements Runnable
{
	final OnlineChapterPage host;
	final BookIntroductionPageView view;
	
	PurchaseSuccessTask(OnlineChapterPage host, BookIntroductionPageView view)
	{
		this.host = host;
		this.view = view;
	}
	
	@Override
	public void run()
	{
		Toast.makeText(host.host2.getActivity(), "已购买成功", Toast.LENGTH_SHORT).show();
		view.onUpdateDateNotify("", "", (byte)-1);
	}
}
