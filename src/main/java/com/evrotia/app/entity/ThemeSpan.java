/*
 * Colors one range of a shared SpannableStringBuilder while night mode is on and clears it
 * otherwise, pushing the result back into its TextView each time. The constructor applies the
 * current mode right away, and later changes arrive through onNightModeChanged from the
 * NightModeListener interface.
 */
package com.evrotia.app.entity;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.evrotia.app.data.ThemeHelper;
import com.evrotia.app.view.NightModeListener;

public class ThemeSpan implements NightModeListener {

    private TextView textView;
    private SpannableStringBuilder text;

    private ForegroundColorSpan colorSpan;

    private int spanStart;
    private int spanEnd;

    public ThemeSpan(SpannableStringBuilder text, int start, int end, TextView textView) {
        super();

        this.spanStart = start;
        this.spanEnd = end;
        this.text = text;
        this.textView = textView;

        onNightModeChanged(ThemeHelper.isNightMode());
    }

    @Override
    public void onNightModeChanged(boolean newValue) {
        if (newValue) {
            // One span instance is created and reused so that removeSpan later finds the exact
            // object that was set.
            if (colorSpan == null) {
                colorSpan = new ForegroundColorSpan(Color.parseColor("#506780"));
            }
            // start and end must lie within the text, otherwise setSpan throws.
            text.setSpan(colorSpan, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else {
            if (colorSpan == null) {
                // Switching to day mode before night mode was ever applied leaves the text and
                // view untouched.
                return;
            }
            text.removeSpan(colorSpan);
        }

        textView.setText(text);
    }

}
