/*
 * Adds a header above and a footer below a ListView and resizes them from touch. At the top of the
 * list, a downward drag grows the header; at the bottom, an upward drag grows the footer's bottom
 * margin. Releasing past a threshold calls the listener's onRefresh or onLoadMore. The refreshing
 * and loading flags stay set until the owner calls stopRefresh or stopLoadMore, and while set they
 * block further drags of that kind. Pull-to-load starts off.
 */
package com.evrotia.app.broadcastroom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.app.broadcastroom.R;

/**
 * ListView with pull-down refresh (XListViewHeader) and pull-up or tap to load more
 * (XListViewFooter).
 */
public class XListView extends ListView {

	public interface RefreshLoadListener {
		void onRefresh();

		void onLoadMore();
	}

	/** Pulling moves the header by the finger's distance divided by this. */
	private static final float OFFSET_RATIO = 1.8f;
	/** Footer margin, in pixels, beyond which releasing loads more. */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private XListViewHeader header;
	private View headerContent;
	private TextView headerTime;
	private XListViewFooter footer;
	private RefreshLoadListener listener;
	private boolean refreshEnabled = true, loadEnabled, refreshing, loading;
	/**
	 * -1 means no position yet; it is set on ACTION_DOWN and reset after a gesture ends.
	 */
	private float lastY = -1;
	private int pulledHeight;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		header = new XListViewHeader(context);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		addHeaderView(header);
		footer = new XListViewFooter(context);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer);
		// Keeps the footer hidden until the owner turns loading on.
		setPullLoadEnable(false);
	}

	public void setRefreshLoadListener(RefreshLoadListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		refreshEnabled = enable;
		// INVISIBLE rather than GONE keeps the content's height, which the pull threshold reads.
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullRefreshEnabled(boolean enable) {
		setPullRefreshEnable(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		loadEnabled = enable;
		if (enable) {
			footer.show();
			footer.setState(0);
		} else {
			footer.hide();
		}
	}

	public void setPullLoadEnabled(boolean enable) {
		setPullLoadEnable(enable);
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			resetHeader();
		}
	}

	public void stopLoadMore() {
		if (loading) {
			loading = false;
			footer.setState(0);
		}
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	private void resetHeader() {
		pulledHeight = 0;
		header.setHeaderHeight(0);
		header.setState(0);
	}

	private void startRefresh() {
		refreshing = true;
		header.setState(2);
		// Holds the header open at its content height until stopRefresh collapses it.
		header.setHeaderHeight(headerContent.getHeight());
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Footer taps and drag releases both pass through here, so only one load runs until
		// stopLoadMore.
		if (!loadEnabled || loading) {
			return;
		}
		loading = true;
		footer.setState(2);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When no ACTION_DOWN arrived, the first event supplies the start position, so the first
		// delta is 0.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A 90 px finger move gives a deltaY of 50; the int cast below drops moves under 1.8
			// px.
			float deltaY = (ev.getRawY() - lastY) / OFFSET_RATIO;
			lastY = ev.getRawY();
			if (refreshEnabled && !refreshing && getFirstVisiblePosition() == 0
					&& (pulledHeight > 0 || deltaY > 0)) {
				// Pulling down at the top grows the header; past its content height a release
				// refreshes.
				pulledHeight = Math.max(0, pulledHeight + (int) deltaY);
				header.setHeaderHeight(pulledHeight);
				header.setState(pulledHeight > headerContent.getHeight() ? 1 : 0);
				setSelection(0);
			} else if (loadEnabled && !loading && getLastVisiblePosition() == getCount() - 1
					&& (footer.getBottomMargin() > 0 || deltaY < 0)) {
				// Pulling up makes deltaY negative, so the margin grows: two steps of -50 take it
				// to 100, past 50, and a release then loads more.
				int margin = Math.max(0, footer.getBottomMargin() - (int) deltaY);
				footer.setBottomMargin(margin);
				footer.setState(margin > PULL_LOAD_MORE_DELTA ? 1 : 0);
			}
			break;
		default:
			// Any other action ends the gesture. While not refreshing, a header taller than its
			// content starts a refresh and a shorter one collapses.
			lastY = -1;
			if (pulledHeight > 0 && !refreshing) {
				if (pulledHeight > headerContent.getHeight()) {
					startRefresh();
				} else {
					resetHeader();
				}
			}
			if (footer.getBottomMargin() > 0) {
				if (footer.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				// The margin returns to 0 on every release, whether or not loading started.
				footer.setBottomMargin(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
