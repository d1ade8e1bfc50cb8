/*
 * Converts the reader's layout sizes from fixed reference values to the current screen, writing
 * the results into its own static fields and into ReaderSettings. initScale runs once: it reads
 * the display metrics, sets density and the derived scale, picks the image sample size, and scales
 * text and padding values through scaleUiAssets. scaleLayout also runs once and multiplies the
 * layout fields by ReaderSettings.widthScale, so initScale, which sets that factor, has to run
 * first. applyDisplaySize and refreshDisplay push the display's current width and height into
 * ReaderSettings, with no once-only guard.
 */
package com.jb.ggbook.ui.component;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;

import com.jb.bookdb.store.ImageCache;
import com.jb.ggbook.ui.ReaderSettings;

import java.util.ArrayList;

/**
 * Manages display scaling and positioning for different screen densities.
 * Handles conversion of UI element sizes and coordinates across devices.
 */
public class DisplayScaler
{
    /** Display density scale factor */
    public static float density = 1.0f;
    /** UI scale factor derived from density */
    public static float scale = 1.0f;
    /** Scaled reference points, rebuilt on initialization */
    public static ArrayList hotspots = new ArrayList();
    /**
     * Reference height for a 480-wide design; initScale replaces it with 40 × widthScale, e.g. 40
     * × 1.5 = 60 on a 720-pixel-wide display.
     */
    public static int toolbarHeight = 40;
    /** Flag indicating scale initialization is complete */
    public static boolean scaleReady = false;
    /** Flag indicating layout scaling is complete */
    public static boolean layoutReady = false;
    /**
     * scaleLayout multiplies many of these reference sizes in place by widthScale; each result
     * feeds on the current value, so a second pass would compound, which the layoutReady flag
     * prevents.
     */
    public static int itemSpacing = 10;
    public static int rowHeight = 45;
    public static int iconSize = 40;
    public static int marginLeft = 0;
    public static int marginTop = 55;
    public static int textSize = 22;
    public static int thumbWidth = 230;
    public static int thumbHeight = 210;
    public static int thumbRadius = 145;
    public static int padding = 16;
    public static int smallTextSize = 17;
    public static int largeTextSize = 24;
    /**
     * scaleLayout leaves offsetX, tabHeight, dividerSize and offsetY at their reference values.
     */
    public static int offsetX = 0;
    public static int tabHeight = 60;
    public static int dividerSize = 13;
    public static int offsetY = 0;
    public static int cornerRadius = 25;
    public static int buttonHeight = 60;
    public static int buttonWidth = 80;
    public static int panelWidth = 285;
    /**
     * scaleLayout sets bannerX and bannerY to 0 instead of scaling them.
     */
    public static int bannerX = 100;
    public static int bannerY = 200;
    public static int closeSize = 62;
    /**
     * Scaled by heightScale, not widthScale, plus a fixed 50 pixels: 310 × 1.6 = 496, plus 50
     * gives 546 on a 1280-pixel-high display.
     */
    public static int panelHeight = 310;
    public static int gap = 15;
    public static int headerHeight = 65;
    /**
     * initScale recomputes these five from literals times density, e.g. titleSize 42 × 2 = 84, so
     * they do not depend on their previous values.
     */
    public static float titleSize = 42.0f;
    public static float subtitleSize = 23.5f;
    public static int baseTextSize = 36;
    public static int strokeWidthA = 3;
    public static int strokeWidthB = 3;
    public static int strokeWidthC = 3;
    /**
     * statusBarHeight and navBarHeight are scaled by widthScale at the end of scaleLayout.
     */
    public static int statusBarHeight = 84;
    /** Screen height in pixels */
    public static float screenHeight;
    /** Screen width in pixels */
    public static float screenWidth;
    public static int navBarHeight = 24;
    public static int itemLeftMargin = 10;
    public static int itemBottomMargin = 10;

    /** Scales X coordinate based on 480-width reference */
    public static float scaleX(final float x)
    {
        // Needs screenWidth, which initScale sets; before that it is 0 and every result is 0.
        // Example: 240 on a 720-wide screen gives 240 × 720 / 480 = 360.
        return x * DisplayScaler.screenWidth / 480.0f;
    }

    /**
     * Scales the settings' sizes by the density factors and rebuilds the reference points.
     */
    private static void scaleUiAssets()
    {
        // Font size and spacings use the gentler scale, while paddings and indent use full density
        // truncated to int: with density 2, a fontSize of 20 becomes about 25.7, but a sidePadding
        // of 10 becomes 20.
        ReaderSettings.fontSize *= DisplayScaler.scale;
        ReaderSettings.sidePadding = (int) (ReaderSettings.sidePadding * DisplayScaler.density);
        ReaderSettings.topPadding = (int) (ReaderSettings.topPadding * DisplayScaler.density);
        ReaderSettings.bottomPadding = (int) (ReaderSettings.bottomPadding * DisplayScaler.density);
        ReaderSettings.lineSpacing *= DisplayScaler.scale;
        ReaderSettings.paragraphSpacing *= DisplayScaler.scale;
        ReaderSettings.lineIndent = (int) (ReaderSettings.lineIndent * DisplayScaler.density);
        // Nine points given in 480×800 design units are mapped to screen pixels; this depends on
        // screenWidth and screenHeight, which initScale assigns before calling here.
        final TransformState state1 = new TransformState(DisplayScaler.scaleX(80.0f), DisplayScaler.scaleY(112.0f));
        final TransformState state2 = new TransformState(DisplayScaler.scaleX(285.0f), DisplayScaler.scaleY(103.0f));
        final TransformState state3 = new TransformState(DisplayScaler.scaleX(201.0f), DisplayScaler.scaleY(179.0f));
        final TransformState state4 = new TransformState(DisplayScaler.scaleX(338.0f), DisplayScaler.scaleY(194.0f));
        final TransformState state5 = new TransformState(DisplayScaler.scaleX(54.0f), DisplayScaler.scaleY(206.0f));
        final TransformState state6 = new TransformState(DisplayScaler.scaleX(115.0f), DisplayScaler.scaleY(291.0f));
        final TransformState state7 = new TransformState(DisplayScaler.scaleX(277.0f), DisplayScaler.scaleY(268.0f));
        final TransformState state8 = new TransformState(DisplayScaler.scaleX(68.0f), DisplayScaler.scaleY(373.0f));
        final TransformState state9 = new TransformState(DisplayScaler.scaleX(291.0f), DisplayScaler.scaleY(365.0f));
        // Clearing first keeps the list at exactly nine entries if this method runs again.
        DisplayScaler.hotspots.clear();
        DisplayScaler.hotspots.add(state1);
        DisplayScaler.hotspots.add(state2);
        DisplayScaler.hotspots.add(state3);
        DisplayScaler.hotspots.add(state4);
        DisplayScaler.hotspots.add(state5);
        DisplayScaler.hotspots.add(state6);
        DisplayScaler.hotspots.add(state7);
        DisplayScaler.hotspots.add(state8);
        DisplayScaler.hotspots.add(state9);
    }

    /**
     * Reads the display metrics once and scales the density-dependent sizes.
     * @param activity The activity whose display is measured
     */
    public static void initScale(final Activity activity)
    {
        // The flag is set before any measuring, so every later call returns immediately.
        if (!DisplayScaler.scaleReady)
        {
            DisplayScaler.scaleReady = true;
            final Display display = activity.getWindowManager().getDefaultDisplay();
            final DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            DisplayScaler.density = metrics.density;
            // With density at or below 1, images decode at half width and half height (a quarter
            // of the pixels); otherwise at full size.
            if (DisplayScaler.density <= 1.0f)
            {
                ImageCache.argbOptions.inSampleSize = 2;
            }
            else
            {
                ImageCache.argbOptions.inSampleSize = 1;
            }
            DisplayScaler.screenHeight = metrics.heightPixels;
            DisplayScaler.screenWidth = metrics.widthPixels;
            // Ratios to the 480×800 design size, e.g. 720×1280 gives widthScale 1.5 and
            // heightScale 1.6.
            ReaderSettings.widthScale = (float) display.getWidth() / 480.0f;
            ReaderSettings.heightScale = (float) display.getHeight() / 800.0f;
            // scale grows by only 1/3.5 of density's distance from 1: density 1.5 gives about
            // 1.143, density 3 about 1.571, density 0.75 about 0.929.
            DisplayScaler.scale = 1.0f + (DisplayScaler.density - 1.0f) / 3.5f;
            DisplayScaler.titleSize = 42.0f * DisplayScaler.density;
            DisplayScaler.baseTextSize = (int) (36.0f * DisplayScaler.density);
            DisplayScaler.strokeWidthA = (int) (3.0f * DisplayScaler.density);
            DisplayScaler.strokeWidthB = (int) (3.0f * DisplayScaler.density);
            DisplayScaler.subtitleSize = (float) (23.5 * DisplayScaler.density);
            // Must follow the widthScale assignment above, or it would multiply by the old factor.
            DisplayScaler.toolbarHeight = (int) (40.0f * ReaderSettings.widthScale);
            // Called last because it reads density, scale, screenWidth and screenHeight, all set
            // above.
            scaleUiAssets();
        }
    }

    /**
     * Scales Y coordinate based on 800-height reference
     * @param y Y coordinate in reference pixels
     * @return Scaled Y coordinate for current screen
     */
    public static float scaleY(final float y)
    {
        // Example: 400 on a 1280-pixel-high screen gives 400 × 1280 / 800 = 640; before initScale
        // screenHeight is 0 and the result is 0.
        return y * DisplayScaler.screenHeight / 800.0f;
    }

    /**
     * Guarded by layoutReady, so the in-place multiplications happen at most once while the flag
     * stays true; relies on widthScale and heightScale from initScale.
     */
    protected static void scaleLayout(final Activity activity)
    {
        if (!DisplayScaler.layoutReady)
        {
            DisplayScaler.layoutReady = true;
            DisplayScaler.itemSpacing = (int) (DisplayScaler.itemSpacing * ReaderSettings.widthScale);
            DisplayScaler.rowHeight = (int) (DisplayScaler.rowHeight * ReaderSettings.widthScale);
            DisplayScaler.marginLeft = (int) (DisplayScaler.marginLeft * ReaderSettings.widthScale);
            DisplayScaler.marginTop = (int) (DisplayScaler.marginTop * ReaderSettings.widthScale);
            DisplayScaler.textSize = (int) (DisplayScaler.textSize * ReaderSettings.widthScale);
            DisplayScaler.thumbWidth = (int) (DisplayScaler.thumbWidth * ReaderSettings.widthScale);
            DisplayScaler.thumbHeight = (int) (DisplayScaler.thumbHeight * ReaderSettings.widthScale);
            DisplayScaler.thumbRadius = (int) (DisplayScaler.thumbRadius * ReaderSettings.widthScale);
            DisplayScaler.padding = (int) (DisplayScaler.padding * ReaderSettings.widthScale);
            DisplayScaler.smallTextSize = (int) (DisplayScaler.smallTextSize * ReaderSettings.widthScale);
            DisplayScaler.largeTextSize = (int) (DisplayScaler.largeTextSize * ReaderSettings.widthScale);
            DisplayScaler.bannerX = 0;
            DisplayScaler.bannerY = 0;
            DisplayScaler.closeSize = (int) (DisplayScaler.closeSize * ReaderSettings.widthScale);
            DisplayScaler.panelHeight = (int) (DisplayScaler.panelHeight * ReaderSettings.heightScale) + 50;
            DisplayScaler.gap = (int) (DisplayScaler.gap * ReaderSettings.widthScale);
            DisplayScaler.headerHeight = (int) (DisplayScaler.headerHeight * ReaderSettings.widthScale);
            DisplayScaler.cornerRadius = (int) (DisplayScaler.cornerRadius * ReaderSettings.widthScale);
            DisplayScaler.buttonHeight = (int) (DisplayScaler.buttonHeight * ReaderSettings.widthScale);
            DisplayScaler.buttonWidth = (int) (DisplayScaler.buttonWidth * ReaderSettings.widthScale);
            DisplayScaler.panelWidth = (int) (DisplayScaler.panelWidth * ReaderSettings.widthScale);
            DisplayScaler.iconSize = (int) (DisplayScaler.iconSize * ReaderSettings.widthScale);
            // The ReaderSettings margins and header and footer heights are passed through their
            // setters; the scaled left margin goes to onChanged.
            ReaderSettings.setTopMargin((int) (ReaderSettings.marginTop * ReaderSettings.widthScale));
            ReaderSettings.setBottomMargin((int) (ReaderSettings.marginBottom * ReaderSettings.widthScale));
            ReaderSettings.onChanged((int) (ReaderSettings.marginLeft * ReaderSettings.widthScale));
            ReaderSettings.setRightMargin((int) (ReaderSettings.marginRight * ReaderSettings.widthScale));
            ReaderSettings.setHeaderHeight((int) (ReaderSettings.headerHeight * ReaderSettings.widthScale));
            ReaderSettings.setFooterHeight((int) (ReaderSettings.footerHeight * ReaderSettings.widthScale));
            ReaderSettings.titleBarHeight = (int) (ReaderSettings.titleBarHeight * ReaderSettings.widthScale);
            ReaderSettings.scaleLayout(ReaderSettings.widthScale);
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            // Runs after the ReaderSettings margins have been scaled, then the bar heights are
            // scaled last.
            DisplayScaler.applyDisplaySize(display);
            DisplayScaler.statusBarHeight = (int) (DisplayScaler.statusBarHeight * ReaderSettings.widthScale);
            DisplayScaler.navBarHeight = (int) (DisplayScaler.navBarHeight * ReaderSettings.widthScale);
        }
    }

    /**
     * Passes the raw display width and height to ReaderSettings, lays out the text area and its
     * height in that order, then sets both cached sizes to -1; it has no guard, so each call
     * recomputes.
     */
    public static void applyDisplaySize(final Display display)
    {
        ReaderSettings.setCountA(display.getWidth());
        ReaderSettings.setCountB(display.getHeight());
        ReaderSettings.layoutTextArea();
        ReaderSettings.layoutTextHeight();
        ReaderSettings.setCachedWidth(-1);
        ReaderSettings.setCachedHeight(-1);
    }

    /**
     * Reapplies the current display size.
     * @param activity The activity context
     */
    public static void refreshDisplay(final Activity activity)
    {
        // Unlike scaleLayout, this re-reads the display each time it is called.
        final Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayScaler.applyDisplaySize(display);
    }
}
