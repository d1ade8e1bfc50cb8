/*
 * Keeps a day and night text color plus a pair of resource ids, and hands all four to
 * ThemeHelper.applyTextTheme on construction, on setDayNightColors and whenever the mode listener
 * fires.
 */
package com.evrotia.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evrotia.app.data.ThemeHelper;
import com.evrotia.app.news.ResourceStyleables;

/**
 * A text view that will adapt (change) the text color based on whether Night Mode (dark theme) is enabled.
 */
public class DarkAdaptedText extends TextView implements NightModeListener {

    private int dayTextColor;
    private int nightTextColor;
    private int dayResId;
    private int nightResId;

    public DarkAdaptedText(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public DarkAdaptedText(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public DarkAdaptedText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ResourceStyleables.Styleable.DarkAdaptedText);

            // Without a nightColor attribute the night color falls back to
            // ThemeHelper.borderColor; when attrs is null none of these reads happen and all four
            // fields stay 0.
            dayTextColor = a.getColor(ResourceStyleables.Styleable.DarkAdaptedText_dayColor, -1);
            nightTextColor = a.getColor(ResourceStyleables.Styleable.DarkAdaptedText_nightColor, ThemeHelper.borderColor);

            dayResId = a.getResourceId(3, -1);
            nightResId = a.getResourceId(2, -1);

            a.recycle();
        }

        onNightModeChanged(ThemeHelper.isNightMode());
    }

    /**
     * Only the colors change; the resource ids read from attributes are kept and passed again.
     */
    public void setDayNightColors(int dayTextColor, int nightTextColor) {
        this.dayTextColor = dayTextColor;
        this.nightTextColor = nightTextColor;
        onNightModeChanged(ThemeHelper.isNightMode());
    }

    @Override
    public void onNightModeChanged(boolean isNightMode) {
        // The ids go in night-first, day-second order, the reverse of the colors, so keep that
        // order if this call changes.
        ThemeHelper.applyTextTheme(this, dayTextColor, nightTextColor, nightResId, dayResId);
        invalidate();
    }
}
