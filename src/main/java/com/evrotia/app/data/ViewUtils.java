/*
 * Static helpers that set a view's background from a resource id, a drawable or a color, using
 * setBackground from API 16 and setBackgroundDrawable below it. A further helper sets a horizontal
 * scroll view's over-scroll mode.
 */
package com.evrotia.app.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.HorizontalScrollView;

public class ViewUtils {

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static void setBackgroundResource(Context context, View view, int imageId) {
        // An id of 0 or less clears the background instead of loading a resource.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            if (imageId > 0) {
                view.setBackgroundDrawable(context.getResources().getDrawable(imageId));
            } else {
                view.setBackgroundDrawable(null);
            }
        } else {
            if (imageId > 0) {
                view.setBackground(context.getResources().getDrawable(imageId));
            } else {
                view.setBackground(null);
            }
        }
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static void setBackgroundDrawableCompat(Context context, View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    public static void setBackgroundColorCompat(Context context, View view, int color) {
        setBackgroundResource(context, view, 0);
        view.setBackgroundColor(color);
    }

    public static void enableOverScroll(HorizontalScrollView scrollView) {
        try {
            // Sets OVER_SCROLL_NEVER, which removes the over-scroll effect. The call is guarded
            // for API 9, where setOverScrollMode appeared, and any exception is ignored.
            if (Build.VERSION.SDK_INT >= 9) {
                scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            }
        } catch (Exception e) {
            // ignore
        }
    }

}
