/*
 * Paints the view's background with a day or night color through
 * ThemeHelper.setThemedBackgroundColor, using colors from layout attributes, applied on
 * construction and again whenever the mode listener fires.
 */
package com.evrotia.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.evrotia.app.data.ThemeHelper;
import com.evrotia.app.news.ResourceStyleables;

/**
 * A view that will adapt (change) its background color based on whether Night Mode (dark theme) is enabled.
 */
public class DarkAdaptedView extends View implements NightModeListener {

    private int dayColor;
    private int nightColor;

    public DarkAdaptedView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public DarkAdaptedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public DarkAdaptedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Reuses the DarkAdaptedText styleable, reading its dayBackground and nightBackground
            // entries as colors; absent ones fall back to ThemeHelper.paleGrayColor and
            // ThemeHelper.borderColor.
            TypedArray a = context.obtainStyledAttributes(attrs, ResourceStyleables.Styleable.DarkAdaptedText);

            dayColor = a.getColor(ResourceStyleables.Styleable.DarkAdaptedText_dayBackground, ThemeHelper.paleGrayColor);
            nightColor = a.getColor(ResourceStyleables.Styleable.DarkAdaptedText_nightBackground, ThemeHelper.borderColor);

            a.recycle();
        }

        // Called whether or not attrs exist; for a view built in code both colors are still 0 at
        // this point.
        onNightModeChanged(ThemeHelper.isNightMode());
    }

    @Override
    public void onNightModeChanged(boolean isNightMode) {
        ThemeHelper.setThemedBackgroundColor(this, dayColor, nightColor);
    }
}
