/*
 * Retry-click callback bound to a directory-and-bookmark view; its click handler does nothing.
 */
package com.jb.ggbook.ui.component;

import android.view.View;

class ReadingDirListener implements OnRetryClickListener {

	final ReadingDirAndBookmarkView target;
	
	ReadingDirListener(ReadingDirAndBookmarkView target) {
		this.target = target;
	}

	@Override
	public void onViewClick(View view) {
	}

}
