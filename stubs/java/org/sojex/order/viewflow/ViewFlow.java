/*
 * Stand-in for the ViewFlow widget (org.sojex.order.viewflow.ViewFlow; not served by any
 * registry): an AdapterView that shows one item at a time, switched by a horizontal fling, with
 * only the members the live rooms call.
 */
package org.sojex.order.viewflow;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

public class ViewFlow extends AdapterView<Adapter> {

	/** Told the view and position that became current. */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private Adapter adapter;
	private int current;
	private ViewSwitchListener switchListener;
	private final GestureDetector gestures;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			show(Math.min(current, Math.max(0, adapter.getCount() - 1)));
		}
	};

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// Any fling moves one item at once, with no animation; the library's ViewFlow
				// follows the finger while dragging and snaps with an animated scroll.
				int next = current + (vx < 0 ? 1 : -1);
				if (adapter != null && next >= 0 && next < adapter.getCount()) {
					setSelection(next);
				}
				return true;
			}
		});
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		switchListener = listener;
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		show(0);
	}

	@Override
	public View getSelectedView() {
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	@Override
	public void setSelection(int position) {
		show(position);
		if (switchListener != null && getSelectedView() != null) {
			switchListener.onSwitched(getSelectedView(), position);
		}
	}

	@Override
	public int getFirstVisiblePosition() {
		return current;
	}

	private void show(int position) {
		current = position;
		removeAllViewsInLayout();
		if (adapter != null && position < adapter.getCount()) {
			// Only the current item is built, with no view to reuse; the library's ViewFlow also
			// keeps neighbouring items loaded.
			View child = adapter.getView(position, null, this);
			LayoutParams params = child.getLayoutParams();
			addViewInLayout(child, 0, params != null ? params
					: new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestures.onTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, 0, right - left, bottom - top);
		}
	}
}
