/*
 * Holds reader layout, typography, colour and session values as mutable static fields shared
 * across the app, each starting at a fixed default. A few fields are computed from others when the
 * class initialises, in declaration order, so they use only the values present then and are not
 * recomputed when their inputs change later.
 */
package com.jb.book.settings;

import java.io.File;

public class ReaderConfig {
    public static int selectedItem;
    public static int marginTop = 16;
    public static int titleBarHeight = 37;
    public static int marginLeft = 16;
    public static int marginRight = 16;
    // Mirrors of ReaderSettings, written by its setters.
    public static int marginBottom = 44;
    public static int lineSpacing = 17;
    public static int paintFlags = 27;
    public static int paragraphSpacing;
    public static int topOffset = -38;
    public static int backgroundIndex;
    /**
     * Computed once for a 320-wide area: 320 - 16 - 16 gives 288.
     */
    public static int contentWidth = 320 - ReaderConfig.marginLeft - ReaderConfig.marginRight;
    /**
     * 480 - 16 - 37 gives 427; the bottom margin is not subtracted.
     */
    public static int contentHeight =  480 - ReaderConfig.marginTop - ReaderConfig.titleBarHeight;
    public static int gridColumns;
    public static int gridRows;
    public static int scrollX = 0;
    public static int scrollY = 0;
    public static float density = 1.0F;
    public static int lineSpacingMultiplier = 1;
    public static int textSize = 18;
    public static int smallTextSize = 12;
    public static int textOffsetY = (-7);
    public static int paddingSmall = 10;
    /**
     * Evaluated while density is still 1.0, so 10 * 1.0 gives 10; changing density later does not
     * rescale this or paddingLargePx.
     */
    public static int paddingSmallPx = (int) (paddingSmall * ReaderConfig.density);
    public static int paddingLargePx = (int) (18 * ReaderConfig.density);

    public static boolean enabled = true;
    public static int pageTurnMode = 0x0001;
    public static int pageOffset = 0;	
    public static int charSpacing = 9;
    public static int indentWidth = 33;
    public static int lineHeight = 16;
    public static int columnCount = 2;
    public static int shadowOffset = -5;
    public static int brightness = 100;
    public static int rotation = 0;
    public static int animationMode = 1;
    public static int fontWeight = 1;
    public static int fontStyle = 1;
    public static int maxImageWidth = 128;
    public static int maxImageHeight = 128;

    public static boolean nightMode = false;
    /** The page views draw the page number tip and the selection rectangle. */
    public static boolean showPageNumber = true;
    /**
     * Final and null, so no code can assign a font path through this field.
     */
    public static final String fontPath = null;
    public static String versionName = "1.00";
    /**
     * Colours are ARGB ints; the leading FF makes each fully opaque.
     */
    public static int backgroundColor = 0xFF90DBED;
    public static int highlightColor = 0xFFAFDB5A;
    public static int linkColor = 0xFFF3D50C;
    public static int selectionColor = 0xFF7EBDF7;
    public static int dividerColor = 0xFF339CB4;
    public static int languageIndex = 1;

    public static boolean optionFlag = false;

    public static String channelId = "218";
    public static String userName = "";
    public static String sessionToken = "";
    public static String searchText = "";
    /**
     * Built with the platform separator, which gives "/sdcard" on Android.
     */
    public static String sdCardPath = File.separator + "sdcard"; // SD card

    
    
}
