package com.evrotia.app.broadcastroom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * Vertical ScrollView that scrolls another view along with it (a table's fixed column and its
 * data).
 */
public class SyncScrollView extends ScrollView {
	private View syncedView;

	public SyncScrollView(Context context) {
		super(context);
	}

	public SyncScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSyncedView(View view) {
		syncedView = view;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (syncedView != null) {
			syncedView.scrollTo(syncedView.getScrollX(), t);
		}
	}
}
