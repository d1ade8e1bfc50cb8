/*
 * Runs when the show-type popup closes: it turns the top view's arrow back to the down image and
 * calls dismiss on the same window that TopViewClickListener created and registered it on.
 */
package com.jb.ggbook.ui.component;

import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.jb.ggbook.mini.tool.R;

class PopupDismissListener implements OnDismissListener {
	private final TopViewClickListener topViewClickListener;
	private final PopupWindow window;

	PopupDismissListener(TopViewClickListener topViewClickListener, PopupWindow window) {
		this.topViewClickListener = topViewClickListener;
		this.window = window;
	}

	@Override
	public void onDismiss() {
		topViewClickListener.topView.bsShowTypeImg.setBackgroundDrawable(topViewClickListener.topView.getContext().getResources().getDrawable(R.drawable.bs_arrow_down));
		window.dismiss();
	}
}
