package com.evrotia.app.broadcastroom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Horizontal strip of views side by side (a menu beside its content) that slides between them.
 */
public class SlideContainerView extends HorizontalScrollView {

	/** Sizes the views once the container is laid out. */
	public interface SizeCallback {
		void onLayoutStart();

		/** Writes the width and height of the view at index into result. */
		void computeSize(int index, int width, int height, int[] result);
	}

	public SlideContainerView(Context context) {
		super(context);
	}

	public SlideContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Puts the views in a row and, once sized, shows the one at showIndex. */
	public void attachViews(final View[] children, final int showIndex, final SizeCallback callback) {
		final LinearLayout row = new LinearLayout(getContext());
		removeAllViews();
		addView(row);
		for (View child : children) {
			child.setVisibility(View.INVISIBLE);
			row.addView(child);
		}
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				callback.onLayoutStart();
				int[] size = new int[2];
				int scrollX = 0;
				for (int i = 0; i < children.length; i++) {
					callback.computeSize(i, getMeasuredWidth(), getMeasuredHeight(), size);
					children[i].setLayoutParams(new LinearLayout.LayoutParams(size[0], size[1]));
					children[i].setVisibility(View.VISIBLE);
					if (i < showIndex) {
						scrollX += size[0];
					}
				}
				final int x = scrollX;
				post(new Runnable() {
					@Override
					public void run() {
						scrollTo(x, 0);
					}
				});
			}
		});
	}
}
