/*
 * Retry-click callback that forwards every view click to the owning chapter list adapter's
 * requestPage.
 */
package com.jb.ggbook.ui.component;

import android.view.View;

class ActionClickListener implements OnRetryClickListener {
	
	final ChapterListAdapter owner;
	
	ActionClickListener(ChapterListAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void onViewClick(View view) {
		owner.requestPage();
	}
}
