package com.evrotia.app.common;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Converts dip to pixels and reads the screen size.
 */
public final class DensityUtils {

	private DensityUtils() {
	}

	public static float dipToPx(Context context, float dip) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
	}

	public static float dpToPx(Context context, float dp) {
		return dipToPx(context, dp);
	}

	/** The screen's width (x) and height (y) in pixels. */
	public static Point getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}
}
