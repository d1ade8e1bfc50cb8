/*
 * On click, looks up the local book record stored under "ggbooknet/" plus the adapter's bookId, or
 * gets an id through getOrAddBookId when none exists. It then opens request 4009 with bookid, bpky
 * set to that record id, and p set to pendingIndex, and hides the list frame's loading bar.
 */
package com.jb.ggbook.ui.component;

import android.view.View;

import com.jb.bookdb.BookRecord;
import com.jb.bookdb.BookStore;
import com.jb.ggbook.ui.PageManager;
import com.jb.ggbook.ui.task.UrlHelper;
import com.jb.net.NetRequest;

class PayClickListener implements View.OnClickListener {
	
	final ChapterListAdapter owner;
	
	PayClickListener(ChapterListAdapter owner){
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		int id;
		BookRecord book = null;
		String locPath = "ggbooknet/" + owner.bookId;
		book = BookStore.getInstance().getBookByPath(locPath);
		// An existing record's id is reused, so a new id is only requested when no book is stored
		// at that path.
		if (null != book) {
			id = book.id;
		} else {
			id = BookStore.getInstance().getOrAddBookId(owner.bookId + "", owner.bookSource, 8);
		}
		NetRequest netRequest = UrlHelper.createHttpRequest(4009);
		String strUrl = netRequest.getUrl();
		strUrl = UrlHelper.putQueryParam(strUrl, "bookid", Integer.valueOf(owner.bookId));
		strUrl = UrlHelper.putQueryParam(strUrl, "bpky", (Object) (id + ""));
		strUrl = UrlHelper.putQueryParam(strUrl, "p", Integer.valueOf(owner.pendingIndex));

		netRequest.setUrl(strUrl);
		PageManager.getInstance().open(netRequest);
		owner.listFrame.setProgressBarLoadingVisibility(false);
	}

}
