/*
 * Failure handler for a BookSuperRecomView: it hides the progress bar, then shows the retry
 * container when the list is empty, or else a short network-error toast so the existing rows stay
 * in view.
 */
package com.jb.ggbook.ui.component;

import android.view.View;
import android.widget.Toast;

import com.jb.ggbook.mini.tool.R;

class SuperErrorTipRunnable implements Runnable {

	final BookSuperRecomView superRecomView;

	SuperErrorTipRunnable(BookSuperRecomView recomView) {
		this.superRecomView = recomView;
	}

	@Override
	public void run() {
		
		superRecomView.progressbarView.setVisibility(View.GONE);
		if (superRecomView.recAdapter.getCount() <= 0) {
			superRecomView.containerBox.setVisibility(View.VISIBLE);
		} else {
			Toast.makeText(superRecomView.context, R.string.net_error_tip, Toast.LENGTH_SHORT).show();
		}
	}

}
