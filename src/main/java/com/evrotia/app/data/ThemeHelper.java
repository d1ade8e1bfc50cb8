/*
 * Applies day or night styling to views, with the mode taken from a settings instance read once
 * when the class loads. Each setter picks the day or night value, then writes it only if it
 * differs from the value remembered in a view tag, so repeated calls on recycled or already-themed
 * views skip the setter. applyTheme walks a view tree so NightModeListener views restyle
 * themselves and list views rebind their rows.
 */
package com.evrotia.app.data;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.app.entity.ContextSettingsManager;
import com.evrotia.app.entity.SettingsManager;
import com.evrotia.app.news.R;
import com.evrotia.app.view.NightModeListener;

public class ThemeHelper {

    /**
     * Read once at class load; if it is null, isNightMode reports day mode.
     */
    private static ContextSettingsManager settings = SettingsManager.getCachedInstance();

    public static int darkTextColor = Color.parseColor("#212121");
    public static int blackColor = Color.parseColor("#000000");
    public static int lightBackgroundColor = Color.parseColor("#f0f0f0");
    public static int dividerColor = Color.parseColor("#cccaca");
    public static int borderColor = Color.parseColor("#afb5be");
    public static int grayColor = Color.parseColor("#88888b");
    public static int borderAlphaColor = Color.parseColor("#4cafb5be");
    public static int grayAlphaColor = Color.parseColor("#4c88888b");
    public static int overlayColor = Color.parseColor("#E6000000");
    public static int secondaryTextColor = Color.parseColor("#6e747d");
    public static int pureBlackColor = Color.parseColor("#000000");
    public static int shadowColor = Color.parseColor("#4c000000");
    public static int maskColor = Color.parseColor("#994e4e4e");
    public static int dimShadowColor = Color.parseColor("#4c000000");
    public static int paleGrayColor = Color.parseColor("#e5e5e5");

    /**
     * Alpha out of 255 used for images in night mode.
     */
    public static int nightImageAlpha = 140;

    /**
     * Apply theme to this view and its subviews.
     */
    public static void applyTheme(View view) {
        boolean nightMode = isNightMode();
        applyThemeRecursive(view, nightMode);
    }

    public static void applyThemeRecursive(View view, boolean nightMode) {
        if (view != null) {
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                // Children are themed before their parent, walking indices from last to first.
                for (int i = group.getChildCount() - 1; i >= 0; --i) {
                    View child = group.getChildAt(i);
                    applyThemeRecursive(child, nightMode);
                }
            }

            if (view instanceof ListView) {
                ListView list = (ListView) view;
                // invalidateViews makes the list re-fetch its visible rows from the adapter.
                list.invalidateViews();
            }

            if (view instanceof NightModeListener) {
                NightModeListener nightModeListener = (NightModeListener) view;
                nightModeListener.onNightModeChanged(nightMode);
            }
            view.invalidate();
        }
    }

    /**
     * colorId and nightColorId are passed to setBackgroundColor as is, so they are color values.
     */
    public static void setThemedBackgroundColor(View view, int colorId, int nightColorId) {
        if (isNightMode()) {
            colorId = nightColorId;
        }
        if (tagNeedsUpdate(view, colorId)) {
            view.setBackgroundColor(colorId);
        }
    }

    /**
     * 设置图片透明度
     */
    public static void applyThemeImage(ImageView imageView) {
        boolean nightMode = isNightMode();
        ThemeHelper.applyImageAlpha(imageView, nightMode);
    }

    /**
     * 设置背景颜色
     */
    public static void applyBackgroundColor(View view) {
        boolean nightMode = isNightMode();
        // Night mode uses the darkTextColor value as the background.
        int color = nightMode ? darkTextColor : lightBackgroundColor;
        if (tagNeedsUpdate(view, color)) {
            view.setBackgroundColor(color);
        }
    }

    public static void setThemedImageResource(ImageView imageView, int dayResId, int nightResId) {
        int resId = isNightMode() ? nightResId : dayResId;
        if (tagNeedsUpdate(imageView, resId)) {
            imageView.setImageResource(resId);
        }
    }

    public static void setThemedBackgroundDrawable(View view, int dayResId, int nightResId) {
        int resId = isNightMode() ? nightResId : dayResId;
        // Uses its own tag key, so a drawable cached here and a value cached under night_tag on
        // the same view don't block each other.
        if (updateThemeTag(view, resId, R.id.night_bg_tag)) {
            ViewUtils.setBackgroundResource(view.getContext(), view, resId);
        }
    }

    public static boolean isNightMode() {
        return settings != null ? settings.isNightMode() : false;
    }

    public static void applyTextTheme(TextView textView, int dayTextColorResId, int nightTextColorResId, int dayBgResId, int nightBgResId) {
        int textColorResId, bgResId;
        if (isNightMode()) {
            textColorResId = nightTextColorResId;
            bgResId = nightBgResId;
        } else {
            textColorResId = dayTextColorResId;
            bgResId = dayBgResId;
        }
        // Text color is applied on every call; only the background goes through the tag check, and
        // a background id of -1 or 0 leaves it untouched.
        textView.setTextColor(textColorResId);
        if ((bgResId == -1||bgResId == 0)) {
            return;
        }
        try {
            if (tagNeedsUpdate(textView, bgResId)) {
                ViewUtils.setBackgroundResource(textView.getContext(), textView, bgResId);
            }
        } catch (Exception e) {
           e.printStackTrace();
        }

    }

    public static void applyImageAlpha(ImageView imageView, boolean nightMode) {
        // Night gives 140, so from Honeycomb the view gets 140/255 ≈ 0.55, while older releases
        // take the integer directly.
        int alphaValue = nightMode ? nightImageAlpha : 255;
        if (tagNeedsUpdate(imageView, alphaValue)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // View.setAlpha(float) expects a value between 0 and 1
                imageView.setAlpha(alphaValue / 255f);
            } else {
                imageView.setAlpha(alphaValue);
            }
        }
    }

    private static boolean tagNeedsUpdate(View view, int value) {
        return updateThemeTag(view, value, R.id.night_tag);
    }


    /**
     * Stores value and returns true when the tag is absent, not an Integer or different; returns
     * false on a match. The other setters share the night_tag key, so on one view the cached value
     * belongs to whichever ran last.
     */
    private static boolean updateThemeTag(View view, int value, int tagKey) {
        Object tag = view.getTag(tagKey);
        if (tag == null || !(tag instanceof Integer) || ((Integer) tag).intValue() != value) {
            view.setTag(tagKey, new Integer(value));
            return true;
        } else {
            return false;
        }
    }
}
