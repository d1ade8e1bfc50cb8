/*
 * Shows a two-sided poll result. bind fills the title, subtitle and side labels from a LiveInfo,
 * and then updateBars writes both vote counts and sizes two bars so they share the screen width by
 * vote ratio, each at least 112 dip wide. Tapping a bar reports the chosen side to the host, and a
 * night mode change dims the bars and the night image. The subview fields must be non-null before
 * bind, updateBars or bindClickListeners run, since each uses them without checks.
 */
package com.evrotia.app.news;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.app.common.DensityUtils;
import com.evrotia.app.data.ThemeHelper;
import com.evrotia.app.view.NightModeListener;

public class PollResultView extends RelativeLayout implements NightModeListener {

    ImageView supportBar;

    ImageView opposeBar;

    TextView titleView;

    TextView subtitleView;

    TextView supportLabel;

    TextView opposeLabel;

    TextView supportCountView;

    TextView opposeCountView;

    ImageView nightImage;

    /**
     * Outside the layout editor the view's context must be a NewsTabFragment, or the cast in the
     * constructor throws ClassCastException; in the editor host is null.
     */
    private final NewsTabFragment host;

    public PollResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        host = isInEditMode() ? null : (NewsTabFragment) context;
    }

    /**
     * Sets the labels, then sizes the bars, then shows the view, so it appears already sized.
     */
    public void bind(LiveInfo liveInfo) {
        titleView.setText(liveInfo.getTitle());
        subtitleView.setText(liveInfo.getImageUrl());
        supportLabel.setText(liveInfo.getSupportSide().getLabel());
        opposeLabel.setText(liveInfo.getOpposeSide().getLabel());
        updateBars(liveInfo);
        setVisibility(View.VISIBLE);
    }

    /**
     * Can be called on its own to refresh the counts and bar widths while the labels set by bind
     * stay as they are.
     */
    public void updateBars(LiveInfo liveInfo) {
        supportCountView.setText(String.valueOf(liveInfo.getSupportSide().getVotes()));
        opposeCountView.setText(String.valueOf(liveInfo.getOpposeSide().getVotes()));

        // The context must be an Activity, since it is cast to one for the screen-size lookup.
        Activity context = (Activity) getContext();
        float minWidth = DensityUtils.dipToPx(context, 112.0F);
        float contentWidth = DensityUtils.getScreenSize(context).x;

        // Split the screen width by vote share, keeping each bar at least minWidth wide
        float supportCount = liveInfo.getSupportSide().getVotes();
        float opposeCount = liveInfo.getOpposeSide().getVotes();
        float totalCount = supportCount + opposeCount;
        // Example: width 1080, minWidth 336, counts 1 and 9. Support is 108, clamped to 336, and
        // oppose is 744. If both counts are 0 the width is split evenly between the two bars.
        float supportLength = totalCount > 0 ? supportCount / totalCount * contentWidth : contentWidth / 2;
        // Oppose takes whatever support leaves, so before clamping the two widths sum to
        // contentWidth.
        float opposeLength = contentWidth - supportLength;
        if (supportLength < minWidth) {
            supportLength = minWidth;
            opposeLength = contentWidth - supportLength;
        }
        // Runs after the support clamp and wins when the screen is narrower than twice minWidth:
        // with width 200, minWidth 112 and counts 1 and 1, support is 100 and is raised to 112,
        // oppose is 88 and is raised to 112, and support ends at 88.
        if (opposeLength < minWidth) {
            opposeLength = minWidth;
            supportLength = contentWidth - opposeLength;
        }
        setBarLength(supportBar, supportLength);
        setBarLength(opposeBar, opposeLength);
    }

    private void setBarLength(ImageView bar, float length) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bar.getLayoutParams();
        // The int cast drops the fraction, so 336.9 becomes 336; the bar's parent must use
        // RelativeLayout params for the cast above to succeed.
        params.width = (int) length;
        bar.setLayoutParams(params);
    }

    /**
     * Support bar taps pass true and oppose bar taps pass false to host.setSupporter; host is null
     * in the layout editor.
     */
    void bindClickListeners() {
        supportBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                host.setSupporter(true);
            }
        });
        opposeBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                host.setSupporter(false);
            }
        });
    }

    @Override
    public void onNightModeChanged(boolean newMode) {
        // Only the two bars and nightImage change here; the text views are not touched.
        ThemeHelper.applyImageAlpha(supportBar, newMode);
        ThemeHelper.applyImageAlpha(opposeBar, newMode);
        ThemeHelper.applyImageAlpha(nightImage, newMode);
    }
}
