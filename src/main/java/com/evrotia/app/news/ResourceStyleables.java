/*
 * Holds integer tables in the nested Styleable class. For each named group there is an int array
 * of values plus a set of int constants that give positions within that array, so code can look up
 * an entry by name instead of by raw position. The arrays are built when the class is initialized,
 * some inline and five in the static block, and nothing in this class changes them afterwards.
 * Each group's constants cover every position of its array exactly once.
 */
package com.evrotia.app.news;

/**
 * Wrapper class for accessing resource array, styleable
 */
public final class ResourceStyleables {

    /**
     * Each constant named Group_entry is a position in the array named Group, and the pairing
     * rests only on that name prefix. The int constants are compile-time constants, so Java
     * inlines them into calling classes, and changing one means those callers must be rebuilt too.
     */
    public static final class Styleable {

        /**
         * Positions 0 to 7 of the eight-value CircleFlowIndicator array. Declaration order is
         * alphabetical and has no bearing on the numbers; for example activeType is 7 while
         * centered is 4.
         */
        public static final int CircleFlowIndicator_activeColor = 0;
        public static final int CircleFlowIndicator_activeType = 7;
        public static final int CircleFlowIndicator_centered = 4;
        public static final int CircleFlowIndicator_fadeOut = 5;
        public static final int CircleFlowIndicator_inactiveColor = 1;
        public static final int CircleFlowIndicator_inactiveType = 6;
        public static final int CircleFlowIndicator_radius = 2;
        public static final int CircleFlowIndicator_spacing = 3;
        /**
         * Positions 0 to 7 of CirclePageIndicator. The two android_ names hold positions 0 and 1,
         * and the remaining entries start at 2.
         */
        public static final int CirclePageIndicator_android_background = 1;
        public static final int CirclePageIndicator_android_orientation = 0;
        public static final int CirclePageIndicator_centered = 2;
        public static final int CirclePageIndicator_fillColor = 4;
        public static final int CirclePageIndicator_pageColor = 5;
        public static final int CirclePageIndicator_snap = 6;
        public static final int CirclePageIndicator_strokeColor = 7;
        public static final int CirclePageIndicator_strokeWidth = 3;
        /**
         * The only position in the one-value CompoundButton array.
         */
        public static final int CompoundButton_android_button = 0;
        /**
         * Positions 0 to 4 of DarkAdaptedText: the two colors come first at 0 and 1, then the two
         * backgrounds, then nightSrc at 4.
         */
        public static final int DarkAdaptedText_dayBackground = 2;
        public static final int DarkAdaptedText_dayColor = 0;
        public static final int DarkAdaptedText_nightBackground = 3;
        public static final int DarkAdaptedText_nightColor = 1;
        public static final int DarkAdaptedText_nightSrc = 4;
        /**
         * Positions 0 to 6 of LinePageIndicator. The value at its position 1 also sits at position
         * 2 of CirclePageIndicator, and both entries are named centered, so a shared value can
         * take a different position in each group and a position is never valid across groups.
         */
        public static final int LinePageIndicator_android_background = 0;
        public static final int LinePageIndicator_centered = 1;
        public static final int LinePageIndicator_gapWidth = 6;
        public static final int LinePageIndicator_lineWidth = 5;
        public static final int LinePageIndicator_selectedColor = 2;
        public static final int LinePageIndicator_strokeWidth = 3;
        public static final int LinePageIndicator_unselectedColor = 4;
        /**
         * Positions 0 to 11 of the twelve-value ProgressWheel array; text is 0 and barLength is
         * the last, 11.
         */
        public static final int ProgressWheel_barColor = 3;
        public static final int ProgressWheel_barLength = 11;
        public static final int ProgressWheel_barWidth = 10;
        public static final int ProgressWheel_circleColor = 8;
        public static final int ProgressWheel_delayMillis = 7;
        public static final int ProgressWheel_pRadius = 9;
        public static final int ProgressWheel_pTextColor = 1;
        public static final int ProgressWheel_pTextSize = 2;
        public static final int ProgressWheel_rimColor = 4;
        public static final int ProgressWheel_rimWidth = 5;
        public static final int ProgressWheel_spinSpeed = 6;
        public static final int ProgressWheel_text = 0;
        /**
         * Positions 0 to 18 of the nineteen-value PullToRefresh array. The XPullToRefresh
         * constants further down give each xptr name the same position as its ptr name here; for
         * example ptrDrawableBottom and xptrDrawableBottom are both 18.
         */
        public static final int PullToRefresh_ptrAdapterViewBackground = 16;
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrDrawableBottom = 18;
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        public static final int PullToRefresh_ptrDrawableStart = 7;
        public static final int PullToRefresh_ptrDrawableTop = 17;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        public static final int PullToRefresh_ptrMode = 4;
        public static final int PullToRefresh_ptrOverScroll = 9;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        public static final int PullToRefresh_ptrShowIndicator = 5;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
        /**
         * Positions 0 to 51 of the 52-value RoomTheme array, the largest group in the class;
         * roomBackground is 0 and specialTableBtnBackground is 51.
         */
        public static final int RoomTheme_audioBroadcastBtnBackground = 41;
        public static final int RoomTheme_audioChatBackground = 24;
        public static final int RoomTheme_boradcastAuthorTextColor = 10;
        public static final int RoomTheme_boradcastContentTextColor = 11;
        public static final int RoomTheme_boradcastTimeTextColor = 12;
        public static final int RoomTheme_chatAuthorTextColor = 13;
        public static final int RoomTheme_chatContentTextColor = 14;
        public static final int RoomTheme_chatGift = 23;
        public static final int RoomTheme_chatReplyAmountTextColor = 19;
        public static final int RoomTheme_chatReplyBackground = 25;
        public static final int RoomTheme_chatReplyTextColor = 18;
        public static final int RoomTheme_chatSupportAmountTextColor = 17;
        public static final int RoomTheme_chatSupportTextColor = 16;
        public static final int RoomTheme_chatTimeTextColor = 15;
        public static final int RoomTheme_contentDivider = 20;
        public static final int RoomTheme_emceeAndLinkBackground = 21;
        public static final int RoomTheme_emceeAndLinkTextColor = 22;
        public static final int RoomTheme_flowerEmceeAreaBackground = 37;
        public static final int RoomTheme_flowerEmceeHeadBackground = 26;
        public static final int RoomTheme_flowerEmceeReceivedAmountTextColor = 30;
        public static final int RoomTheme_flowerEmceeReceivedPreTextColor = 28;
        public static final int RoomTheme_flowerEmceeReceivedSufTextColor = 29;
        public static final int RoomTheme_flowerEmceeTextColor = 27;
        public static final int RoomTheme_flowerEmceeTimerDivider = 38;
        public static final int RoomTheme_flowerRankingAmountTextColor = 36;
        public static final int RoomTheme_flowerRankingDivider = 40;
        public static final int RoomTheme_flowerRankingNameTextColor = 35;
        public static final int RoomTheme_flowerSendBackground = 31;
        public static final int RoomTheme_flowerSentPreTextColor = 32;
        public static final int RoomTheme_flowerSentSufTextColor = 34;
        public static final int RoomTheme_flowerTimerBackground = 39;
        public static final int RoomTheme_flowerTimerTextColor = 33;
        public static final int RoomTheme_footballEventBackground = 48;
        public static final int RoomTheme_footballEventTimeLinkerColor = 50;
        public static final int RoomTheme_footballEventTimeTextColor = 49;
        public static final int RoomTheme_pullToRefreshHintTextColor = 42;
        public static final int RoomTheme_pullToRefreshIndicator = 44;
        public static final int RoomTheme_pullToRefreshTimeTextColor = 43;
        public static final int RoomTheme_roomBackground = 0;
        public static final int RoomTheme_specialTableBtnBackground = 51;
        public static final int RoomTheme_tableDataDivider = 9;
        public static final int RoomTheme_tableDataEvenBackground = 7;
        public static final int RoomTheme_tableDataOddBackground = 6;
        public static final int RoomTheme_tableDataTextColor = 5;
        public static final int RoomTheme_tableDescBackground = 4;
        public static final int RoomTheme_tableDescTextColor = 3;
        public static final int RoomTheme_tableFrameColor = 8;
        public static final int RoomTheme_tableTitleBackground = 2;
        public static final int RoomTheme_tableTitleTextColor = 1;
        public static final int RoomTheme_tennisScoreGameTitleTextColor = 47;
        public static final int RoomTheme_tennisScoreHeadTextColor = 45;
        public static final int RoomTheme_tennisScoreIndicatorColor = 46;
        /**
         * Positions 0 to 5 of RoundedImageView, with android_scaleType first at 0.
         */
        public static final int RoundedImageView_android_scaleType = 0;
        public static final int RoundedImageView_border_color = 3;
        public static final int RoundedImageView_border_width = 2;
        public static final int RoundedImageView_corner_radius = 1;
        public static final int RoundedImageView_is_oval = 5;
        public static final int RoundedImageView_round_background = 4;
        /**
         * Positions 0 to 13 of the fourteen-value SlidingMenu array; mode is 0, and viewAbove and
         * viewBehind are 1 and 2.
         */
        public static final int SlidingMenu_behindOffset = 3;
        public static final int SlidingMenu_behindScrollScale = 5;
        public static final int SlidingMenu_behindWidth = 4;
        public static final int SlidingMenu_fadeDegree = 11;
        public static final int SlidingMenu_fadeEnabled = 10;
        public static final int SlidingMenu_mode = 0;
        public static final int SlidingMenu_selectorDrawable = 13;
        public static final int SlidingMenu_selectorEnabled = 12;
        public static final int SlidingMenu_shadowDrawable = 8;
        public static final int SlidingMenu_shadowWidth = 9;
        public static final int SlidingMenu_touchModeAbove = 6;
        public static final int SlidingMenu_touchModeBehind = 7;
        public static final int SlidingMenu_viewAbove = 1;
        public static final int SlidingMenu_viewBehind = 2;
        /**
         * Positions 0 to 10 of the eleven-value TitleFlowIndicator array, which is filled in the
         * static block rather than inline.
         */
        public static final int TitleFlowIndicator_clipPadding = 1;
        public static final int TitleFlowIndicator_customTypeface = 10;
        public static final int TitleFlowIndicator_footerColor = 8;
        public static final int TitleFlowIndicator_footerLineHeight = 7;
        public static final int TitleFlowIndicator_footerTriangleHeight = 9;
        public static final int TitleFlowIndicator_selectedBold = 3;
        public static final int TitleFlowIndicator_selectedColor = 2;
        public static final int TitleFlowIndicator_selectedSize = 4;
        public static final int TitleFlowIndicator_textColor = 5;
        public static final int TitleFlowIndicator_textSize = 6;
        public static final int TitleFlowIndicator_titlePadding = 0;

        /**
         * Positions 0 to 9 of TitlePageIndicator, declared in position order unlike most groups.
         * selectedColor is 3 here, although the same value sits at position 2 in both
         * TitleFlowIndicator and LinePageIndicator.
         */
        public static final int TitlePageIndicator_android_textSize = 0;
        public static final int TitlePageIndicator_android_textColor = 1;
        public static final int TitlePageIndicator_android_background = 2;
        public static final int TitlePageIndicator_selectedColor = 3;
        public static final int TitlePageIndicator_footerIndicatorStyle = 4;
        public static final int TitlePageIndicator_footerIndicatorHeight = 5;
        public static final int TitlePageIndicator_footerIndicatorUnderlinePadding = 6;
        public static final int TitlePageIndicator_footerPadding = 7;
        public static final int TitlePageIndicator_linePosition = 8;
        public static final int TitlePageIndicator_topPadding = 9;

        /**
         * Positions 0 to 4 of UnderlinePageIndicator; selectedColor is 1 here, a fourth position
         * for that same shared value.
         */
        public static final int UnderlinePageIndicator_android_background = 0;
        public static final int UnderlinePageIndicator_selectedColor = 1;
        public static final int UnderlinePageIndicator_fades = 2;
        public static final int UnderlinePageIndicator_fadeDelay = 3;
        public static final int UnderlinePageIndicator_fadeLength = 4;
        /**
         * The only position of the one-value ViewFlow array.
         */
        public static final int ViewFlow_sidebuffer = 0;
        /**
         * Positions 0 to 5 of ViewPagerIndicator. These do not follow name order:
         * TitlePageIndicatorStyle is 3 and TabPageIndicatorStyle is 4.
         */
        public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
        public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle = 1;
        public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle = 2;
        public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 4;
        public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 3;
        public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 5;
        /**
         * Positions 0 to 18 of XPullToRefresh, number for number the same as the PullToRefresh
         * constants. The two arrays hold different values, so each group must be read with its own
         * array.
         */
        public static final int XPullToRefresh_xptrAdapterViewBackground = 16;
        public static final int XPullToRefresh_xptrAnimationStyle = 12;
        public static final int XPullToRefresh_xptrDrawable = 6;
        public static final int XPullToRefresh_xptrDrawableBottom = 18;
        public static final int XPullToRefresh_xptrDrawableEnd = 8;
        public static final int XPullToRefresh_xptrDrawableStart = 7;
        public static final int XPullToRefresh_xptrDrawableTop = 17;
        public static final int XPullToRefresh_xptrHeaderBackground = 1;
        public static final int XPullToRefresh_xptrHeaderSubTextColor = 3;
        public static final int XPullToRefresh_xptrHeaderTextAppearance = 10;
        public static final int XPullToRefresh_xptrHeaderTextColor = 2;
        public static final int XPullToRefresh_xptrListViewExtrasEnabled = 14;
        public static final int XPullToRefresh_xptrMode = 4;
        public static final int XPullToRefresh_xptrOverScroll = 9;
        public static final int XPullToRefresh_xptrRefreshableViewBackground = 0;
        public static final int XPullToRefresh_xptrRotateDrawableWhilePulling = 15;
        public static final int XPullToRefresh_xptrScrollingWhileRefreshingEnabled = 13;
        public static final int XPullToRefresh_xptrShowIndicator = 5;
        public static final int XPullToRefresh_xptrSubHeaderTextAppearance = 11;
        /**
         * The only position of the one-value rotate3d array.
         */
        public static final int rotate3d_xtextSize = 0;
        /**
         * Eight values, one per CircleFlowIndicator constant above. Like every array in this
         * class, its values run in ascending order, so inserting a value in order shifts every
         * later position, and each constant from that point on must be renumbered.
         */
        public static final int[] CircleFlowIndicator = {
                0x7f010080, 0x7f010081, 0x7f010082, 0x7f010083, 0x7f010084,
                0x7f010085, 0x7f010086, 0x7f010087
        };
        /**
         * Eight values; those at positions 2 and 3 also appear in LinePageIndicator, at positions
         * 1 and 3.
         */
        public static final int[] CirclePageIndicator = {
                0x10100c4, 0x10100d4, 0x7f010084, 0x7f010099, 0x7f01009b,
                0x7f01009c, 0x7f01009d, 0x7f01009e
        };
        /**
         * A blank final, declared without a value and assigned exactly once in the static block,
         * as Java requires before class initialization completes.
         */
        public static final int[] CompoundButton;

        /**
         * Five values, read through the DarkAdaptedText positions 0 to 4.
         */
        public static final int[] DarkAdaptedText = {
                0x7f01006a, 0x7f01006b, 0x7f01006c, 0x7f01006d, 0x7f01006e
        };
        /**
         * Seven values. Its first value also opens UnderlinePageIndicator and sits at position 1
         * of CirclePageIndicator and position 2 of TitlePageIndicator.
         */
        public static final int[] LinePageIndicator = {
                0x10100d4, 0x7f010084, 0x7f01008a, 0x7f010099, 0x7f01009a,
                0x7f01009f, 0x7f0100a0
        };
        /**
         * Twelve values for the ProgressWheel positions 0 to 11.
         */
        public static final int[] ProgressWheel = {
                0x7f010074, 0x7f010075, 0x7f010076, 0x7f010077, 0x7f010078,
                0x7f010079, 0x7f01007a, 0x7f01007b, 0x7f01007c, 0x7f01007d, 0x7f01007e, 0x7f01007f
        };
        /**
         * Nineteen values; the length is one more than the largest PullToRefresh constant, 18, and
         * the two must change together.
         */
        public static final int[] PullToRefresh = {
                0x7f010057, 0x7f010058, 0x7f010059, 0x7f01005a, 0x7f01005b,
                0x7f01005c, 0x7f01005d, 0x7f01005e, 0x7f01005f, 0x7f010060, 0x7f010061, 0x7f010062,
                0x7f010063, 0x7f010064, 0x7f010065, 0x7f010066, 0x7f010067, 0x7f010068, 0x7f010069
        };
        /**
         * Fifty-two values, rising by one each step, one for each RoomTheme constant from 0 to 51.
         */
        public static final int[] RoomTheme = {
                0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019,
                0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f, 0x7f010020,
                0x7f010021, 0x7f010022, 0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026, 0x7f010027,
                0x7f010028, 0x7f010029, 0x7f01002a, 0x7f01002b, 0x7f01002c, 0x7f01002d, 0x7f01002e,
                0x7f01002f, 0x7f010030, 0x7f010031, 0x7f010032, 0x7f010033, 0x7f010034, 0x7f010035,
                0x7f010036, 0x7f010037, 0x7f010038, 0x7f010039, 0x7f01003a, 0x7f01003b, 0x7f01003c,
                0x7f01003d, 0x7f01003e, 0x7f01003f, 0x7f010040, 0x7f010041, 0x7f010042, 0x7f010043,
                0x7f010044, 0x7f010045, 0x7f010046, 0x7f010047, 0x7f010048
        };
        /**
         * Six values for the RoundedImageView positions 0 to 5.
         */
        public static final int[] RoundedImageView = {
                0x101011d, 0x7f01006f, 0x7f010070, 0x7f010071, 0x7f010072,
                0x7f010073
        };
        /**
         * Fourteen values for the SlidingMenu positions 0 to 13.
         */
        public static final int[] SlidingMenu = {
                0x7f010049, 0x7f01004a, 0x7f01004b, 0x7f01004c, 0x7f01004d,
                0x7f01004e, 0x7f01004f, 0x7f010050, 0x7f010051, 0x7f010052, 0x7f010053, 0x7f010054,
                0x7f010055, 0x7f010056
        };
        /**
         * A blank final, filled in the static block with eleven values for the TitleFlowIndicator
         * positions 0 to 10.
         */
        public static final int[] TitleFlowIndicator;

        /**
         * Blank finals filled in the static block: TitlePageIndicator gets ten values and
         * UnderlinePageIndicator gets five.
         */
        public static final int[] TitlePageIndicator;
        public static final int[] UnderlinePageIndicator;

        /**
         * One value, read through ViewFlow_sidebuffer at position 0.
         */
        public static final int[] ViewFlow = {
                0x7f010000
        };

        /**
         * A blank final, filled in the static block with six values for positions 0 to 5.
         */
        public static final int[] ViewPagerIndicator;
        /**
         * Nineteen values, none shared with PullToRefresh, indexed by the XPullToRefresh
         * constants.
         */
        public static final int[] XPullToRefresh = {
                0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005,
                0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c,
                0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013
        };

        /**
         * One value, read through rotate3d_xtextSize.
         */
        public static final int[] rotate3d = {
                0x7f010014
        };

        static {
            // The static block runs once during class initialization, after the inline array
            // initializers above in textual order, so every array field is set by the time
            // initialization finishes.
            CompoundButton = (new int[]{
                0x1010107
            });
            // Eleven ascending values for the TitleFlowIndicator positions 0 to 10; its third
            // value is the one shared under the name selectedColor.
            TitleFlowIndicator = (new int[]{
                    0x7f010088, 0x7f010089, 0x7f01008a, 0x7f01008b, 0x7f01008c, 0x7f01008d, 0x7f01008e, 0x7f01008f,
                    0x7f010090, 0x7f010091, 0x7f010092
            });
            // Ten values: positions 0 to 2 belong to the three android_ entries, selectedColor is
            // at 3, and the footer, line and padding entries follow.
            TitlePageIndicator = (new int[]{
                    0x1010095, 0x1010098, 0x10100d4, 0x7f01008a, 0x7f0100a1, 0x7f0100a2, 0x7f0100a3, 0x7f0100a4,
                    0x7f0100a5, 0x7f0100a6
            });
            // Five values for the UnderlinePageIndicator positions 0 to 4.
            UnderlinePageIndicator = (new int[]{
                    0x10100d4, 0x7f01008a, 0x7f0100a7, 0x7f0100a8, 0x7f0100a9
            });
            // Six values for the ViewPagerIndicator positions 0 to 5.
            ViewPagerIndicator = (new int[]{
                    0x7f010093, 0x7f010094, 0x7f010095, 0x7f010096, 0x7f010097, 0x7f010098
            });
        }
    }
}
