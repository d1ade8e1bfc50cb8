package com.jb.ggbook.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frames of the reader's main layout (ggbook_main_layout): the root and the animation
 * container.
 */
public class GGBookFrameLayout extends FrameLayout {

	public GGBookFrameLayout(Context context) {
		super(context);
	}

	public GGBookFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
