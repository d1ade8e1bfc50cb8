/*
 * Closes the show-type popup when its outer view is tapped, first turning the top view's arrow
 * back to the down image, the same steps PopupDismissListener takes.
 */
package com.jb.ggbook.ui.component;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.PopupWindow;

import com.jb.ggbook.mini.tool.R;

class PopupViewClickListener implements OnClickListener{
	private final TopViewClickListener topViewClickListener;
	private final PopupWindow window;

	PopupViewClickListener(TopViewClickListener topViewClickListener, PopupWindow window) {
		this.topViewClickListener = topViewClickListener;
		this.window = window;
	}

	@Override
	public void onClick(View v) {
		topViewClickListener.topView.bsShowTypeImg.setBackgroundDrawable(topViewClickListener.topView.getContext().getResources().getDrawable(R.drawable.bs_arrow_down));
		window.dismiss();
	}
}
