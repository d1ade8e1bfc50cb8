/*
 * Shows a divider drawable, the night variant when night mode is on and the normal one otherwise,
 * set when built and again on each mode change; layout attributes are not read for this.
 */
package com.evrotia.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evrotia.app.data.ThemeHelper;
import com.evrotia.app.news.R;

/**
 * An image view that will adapt (swap) the image based on whether Night Mode (dark theme) is enabled.
 */
public class DarkAdaptedVerticalLine extends ImageView implements NightModeListener {

    public DarkAdaptedVerticalLine(Context context) {
        super(context);
        init(context, null);
    }

    public DarkAdaptedVerticalLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DarkAdaptedVerticalLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        onNightModeChanged(ThemeHelper.isNightMode());
    }

    @Override
    public void onNightModeChanged(boolean isNightMode) {
        // FIT_XY stretches the divider to fill the view's full bounds in both directions, whatever
        // the drawable's own size.
        setScaleType(ImageView.ScaleType.FIT_XY);
        setImageResource(isNightMode ? R.drawable.divider_night : R.drawable.divider);
        invalidate();
    }
}
