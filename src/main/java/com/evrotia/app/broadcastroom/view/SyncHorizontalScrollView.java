package com.evrotia.app.broadcastroom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that scrolls another view along with it (a table's titles and its data).
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {
	private View syncedView;

	public SyncHorizontalScrollView(Context context) {
		super(context);
	}

	public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSyncedView(View view) {
		syncedView = view;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (syncedView != null) {
			syncedView.scrollTo(l, syncedView.getScrollY());
		}
	}
}
