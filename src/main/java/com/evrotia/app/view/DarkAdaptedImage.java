/*
 * Holds day and night resource ids for an image's source and background, filled from layout
 * attributes or the two setters, and reapplies them through ThemeHelper when they change or the
 * mode listener fires. When both source ids are set and differ, the source is swapped. Otherwise a
 * differing background pair is swapped. Otherwise ThemeHelper.applyThemeImage handles the view.
 */
package com.evrotia.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evrotia.app.data.ThemeHelper;
import com.evrotia.app.news.ResourceStyleables;

/**
 * An image view that will adapt (swap) the image based on whether Night Mode (dark theme) is enabled.
 */
public class DarkAdaptedImage extends ImageView implements NightModeListener {

    private int daySrcRes = 0;
    private int nightSrcRes = 0;

    private int dayBgRes = 0;
    private int nightBgRes = 0;

    public DarkAdaptedImage(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public DarkAdaptedImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public DarkAdaptedImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {

        if (attrs != null) {
            // Day ids come from the standard android:src and android:background attributes, read
            // straight from the attribute set; a missing or non-resource value yields 0, meaning
            // unset.
            daySrcRes = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
            dayBgRes = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "background", 0);

            TypedArray styledAttributes = context.obtainStyledAttributes(attrs, ResourceStyleables.Styleable
                    .DarkAdaptedText);

            // A missing night attribute yields -1, which fails the > 0 checks in
            // onNightModeChanged just as 0 does.
            nightSrcRes = styledAttributes.getResourceId(ResourceStyleables.Styleable.DarkAdaptedText_nightSrc, -1);
            nightBgRes = styledAttributes.getResourceId(ResourceStyleables.Styleable.DarkAdaptedText_nightBackground, -1);

            styledAttributes.recycle();
        }

        // Runs even with no attributes, so a view built in code is themed from the start.
        onNightModeChanged(ThemeHelper.isNightMode());
    }

    public void setDayNightBackground(int dayBg, int nightBg) {
        this.dayBgRes = dayBg;
        this.nightBgRes = nightBg;
        onNightModeChanged(ThemeHelper.isNightMode());
    }

    public void setDayNightSrc(int daySrc, int nightSrc) {
        this.daySrcRes = daySrc;
        this.nightSrcRes = nightSrc;
        onNightModeChanged(ThemeHelper.isNightMode());
    }

    @Override
    public void onNightModeChanged(boolean isNightMode) {
        // Example: src set with no nightSrc leaves nightSrcRes at -1, so this test fails and the
        // background pair is tried; equal day and night ids also skip the swap.
        if (daySrcRes > 0 && nightSrcRes > 0 && daySrcRes != nightSrcRes) {
            ThemeHelper.setThemedImageResource(this, daySrcRes, nightSrcRes);
        }
        else if (dayBgRes > 0 && nightBgRes > 0 && dayBgRes != nightBgRes) {
            ThemeHelper.setThemedBackgroundDrawable(this, dayBgRes, nightBgRes);
        }
        else {
            ThemeHelper.applyThemeImage(this);
        }

        invalidate();
    }
}
