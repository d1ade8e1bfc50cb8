/*
 * Runnable that reports a failed load on a BookRecomView: it closes the opening tip, then shows
 * the retry container if the list is empty or a short network-error toast if it is not.
 */
package com.jb.ggbook.ui.component;

import android.view.View;
import android.widget.Toast;

import com.jb.ggbook.mini.tool.R;

class ErrorTipRunnable implements Runnable {

	final BookRecomView recomView;

	ErrorTipRunnable(BookRecomView recomView) {
		this.recomView = recomView;
	}

	@Override
	public void run() {
				
		recomView.closeOpringTip();
		if (recomView.recAdapter.getCount() <= 0) {
			recomView.containerBox.setVisibility(View.VISIBLE);
		} else {
			Toast.makeText(recomView.context, R.string.net_error_tip, Toast.LENGTH_SHORT).show();
		}
		
	}

}
