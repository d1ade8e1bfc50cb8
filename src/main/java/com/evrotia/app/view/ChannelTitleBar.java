/*
 * A title bar whose title opens a drop-down popup holding a horizontal, scrollable strip of
 * channel tabs and a subscribe button. The hosting context must implement ListPositionHolder,
 * which supplies the channel titles, the first index and the scroll offset, and receives each
 * chosen index. It may also implement ChannelTitleHost to supply the arrow icons. initChannelBar
 * must run before the popup, selection and scroll methods, since it reads the titles and builds
 * the popup and strip they use.
 */
package com.evrotia.app.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.app.common.ListPositionHolder;
import com.evrotia.app.common.ListViewControl;
import com.evrotia.app.data.ViewUtils;
import com.evrotia.app.entity.SettingsManager;
import com.evrotia.app.news.R;
import com.evrotia.app.news.SubscribeActivity_;

import org.acra.ACRA;

public class ChannelTitleBar extends RelativeLayout {
    TextView titleLabel;
    ImageView moreTipsImage;
    View subscribeButton;
    ImageView arrowImage;
    TextView titleText;
    /**
     * Channel titles from the host, index-aligned with the strip's children; null until
     * initChannelBar runs.
     */
    private String[] channelNames;

    private HorizontalScrollView scrollView;
    private LinearLayout channelStrip;
    /**
     * Index of the highlighted tab, or the sentinel -1000 after resetSelection; it changes only
     * when a tab view exists at the new index.
     */
    private int selectedIndex;

    private PopupWindow channelPopup;
    /**
     * When false, markChannelsSeen still saves the names but never opens the popup.
     */
    private boolean autoOpen = true;

    private final ListPositionHolder titleFeature;
    private final ChannelTitleHost host;

    /**
     * Optional icons for the arrow image: the title icon is shown while the popup is closed and
     * the arrow icon while it is open.
     */
    public interface ChannelTitleHost {
        public int getTitleIconRes();

        public int getArrowIconRes();
    }

    public ChannelTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without a host the arrow is hidden, and the title label's background marks the open
        // state instead.
        this.host = context instanceof ChannelTitleHost ? (ChannelTitleHost) context : null;
        // The layout editor has no host, so the feature stays null and initChannelBar does nothing
        // there.
        if (isInEditMode()) {
            titleFeature = null;
        } else {
            if (!(context instanceof ListPositionHolder)) {
                throw new InstantiationError("context should be instance of HasTitleBarFeature");
            }
            titleFeature = (ListPositionHolder) getContext();
        }
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * Call once, after arrowImage and titleLabel are set, because it uses both and replaces
     * channelStrip and channelPopup.
     */
    public void initChannelBar() {
        if (!isInEditMode()) {
            channelNames = titleFeature.getItemTitles();
            final ChannelTitleBar bar = this;
            // Inflated without a parent because it becomes the popup's content, not a child of
            // this bar.
            View channelBar = inflate(getContext(), R.layout.title_channels, null);
            subscribeButton = channelBar.findViewById(R.id.subscribeButton);
            scrollView = (HorizontalScrollView) channelBar.findViewById(R.id.scrollView);
            channelStrip = buildChannelStrip();
            // The strip is wrap-content wide, so it can be wider than the screen and scroll
            // sideways.
            scrollView.addView(channelStrip, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.setHorizontalFadingEdgeEnabled(true);
            ViewUtils.enableOverScroll(scrollView);
            View subscribeButton = channelBar.findViewById(R.id.subscribeButton);
            subscribeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    bar.trackSubscribeClick();
                    Intent intent = new Intent();
                    intent.setClass(bar.getContext(), SubscribeActivity_.class);
                    bar.getContext().startActivity(intent);
                    // The dismiss listener below restores the arrow or label once the popup
                    // closes.
                    if (bar.channelPopup != null) {
                        bar.channelPopup.dismiss();
                    }
                }
            });
            channelPopup = new PopupWindow(channelBar, LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT);
            // Focusable and outside-touchable with a background set, so a back press or a touch
            // outside closes the popup.
            channelPopup.setFocusable(true);
            channelPopup.setTouchable(true);

            // translucent black backdrop
            channelPopup.setBackgroundDrawable(new ColorDrawable(0xcc000000));
            channelPopup.setOutsideTouchable(true);
            // Resets the closed-state indicator on every dismissal, whichever path closed the
            // popup.
            channelPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (bar.host != null) {
                        bar.arrowImage.setImageResource(bar.host.getTitleIconRes());
                    } else {
                        ViewUtils.setBackgroundResource(bar.getContext(), bar.titleLabel,
                                R.drawable.title_no_selected);
                    }
                }
            });
            if (host != null) {
                arrowImage.setImageResource(host.getTitleIconRes());
                arrowImage.setVisibility(VISIBLE);
            } else {
                arrowImage.setVisibility(INVISIBLE);
            }
            // Highlighting the host's starting channel also sets the title label and
            // selectedIndex.
            highlightChannel(titleFeature.getFirstIndex());
        }
    }

    /**
     * Analytics failures are swallowed, so the subscribe click still opens the subscribe screen.
     */
    private void trackSubscribeClick() {
        try {
            com.google.analytics.tracking.android.EasyTracker.getTracker().sendEvent("subscribe", "press",
                    "click subscribe button", (long) 0);
        } catch (Exception none) {
            // nothing we can do.
        }
    }

    /**
     * With one channel or none this does nothing, since there is nothing to switch to.
     */
    void toggleChannelPopup() {
        if (channelNames.length > 1) {
            if (channelPopup.isShowing()) {
                dismissChannelPopup();
            } else {
                if (host != null) {
                    arrowImage.setImageResource(host.getArrowIconRes());
                } else {
                    ViewUtils.setBackgroundResource(getContext(), titleLabel,
                            R.drawable.title_selected);
                }
                channelPopup.showAsDropDown(this);
            }
        }
    }

    /**
     * Unlike toggleChannelPopup, it also opens for a single channel and always marks the open
     * state with the label background. A failure to show is reported to ACRA instead of being
     * thrown.
     */
    void openChannelPopup() {
        if (channelNames.length > 0) {
            if (channelPopup.isShowing()) {
                dismissChannelPopup();
            } else {
                ViewUtils.setBackgroundResource(getContext(), titleLabel,
                        R.drawable.title_selected);
                try {
                    channelPopup.showAsDropDown(this);
                } catch (Exception e) {
                    ACRA.getErrorReporter().handleException(e);
                }
            }
        }
    }

    /**
     * Only a ListViewControl context is asked to close its menu; other contexts are ignored.
     */
    void notifyRefresh() {
        Context context = getContext();
        if (context instanceof ListViewControl) {
            ListViewControl feature = (ListViewControl) context;
            feature.closeMenu();
        }
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public int getChannelScrollX() {
        return scrollView.getScrollX();
    }

    /**
     * Each tab's tag holds its position, so the shared click logic knows which channel was picked.
     * For example, tapping the third tab selects index 2 and closes the popup.
     */
    private LinearLayout buildChannelStrip() {
        LinearLayout channelStrip = new LinearLayout(getContext());
        channelStrip.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < channelNames.length; i++) {
            View childVew = View.inflate(getContext(), R.layout.title_channels_item, null);
            childVew.setTag(i);
            final ChannelTitleBar bar = this;
            childVew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bar.selectChannel((Integer) v.getTag());
                    dismissChannelPopup();
                }
            });
            TextView channelTitle = (TextView) childVew.findViewById(R.id.channelTitle);
            channelTitle.setText(channelNames[i]);
            channelStrip.addView(childVew);
        }
        return channelStrip;
    }

    /**
     * Afterwards any selectChannel call, even for the former index, counts as a change and is
     * applied again.
     */
    public void resetSelection() {
        unhighlightChannel(selectedIndex);
        // sentinel meaning no channel is selected
        selectedIndex = -1000;
    }

    /**
     * Repeating the current index is a no-op. Otherwise the old tab is cleared, the new one
     * highlighted and the host told. An index with no tab still reaches the host but leaves
     * selectedIndex unchanged.
     */
    public void selectChannel(int index) {
        if (this.selectedIndex != index) {
            unhighlightChannel(selectedIndex);
            highlightChannel(index);
            titleFeature.setCurrentIndex(index);
        }
    }

    private void highlightChannel(int index) {
        // getChildAt returns null for an out-of-range index such as the -1000 sentinel, so such
        // calls change nothing.
        View channelView = channelStrip.getChildAt(index);
        if (channelView != null) {
            TextView textView = (TextView) channelView.findViewById(R.id.channelTitle);
            textView.setTextAppearance(getContext(), R.style.title_selected);
            View imageView = channelView.findViewById(R.id.channelTitleImage);
            imageView.setVisibility(VISIBLE);
            updateTitle(index);
            selectedIndex = index;
        }
    }

    private void unhighlightChannel(int index) {
        View channelView = channelStrip.getChildAt(index);
        if (channelView != null) {
            TextView textView = (TextView) channelView.findViewById(R.id.channelTitle);
            textView.setTextAppearance(getContext(), R.style.title_no_selected);
            View imageView = channelView.findViewById(R.id.channelTitleImage);
            imageView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Expects a valid index into channelNames; highlightChannel calls it only after finding a tab
     * at that index.
     */
    private void updateTitle(int index) {
        titleLabel.setText(channelNames[index]);
    }

    void dismissChannelPopup() {
        channelPopup.dismiss();
    }

    public void showChannelMenu(boolean animated) {
        channelPopup.showAsDropDown(titleLabel);
        scrollToSelected();
        hideChannelPopup();
    }

    /**
     * Restores the strip's horizontal position from the host's saved offset; an offset of 240
     * scrolls the strip 240 pixels right.
     */
    void scrollToSelected() {
        int selectedX = titleFeature.getScrollOffset();
        scrollView.scrollTo(selectedX, 0);
    }

    void hideChannelPopup() {
        channelPopup.dismiss();
    }

    public void showMoreTips() {
        moreTipsImage.setImageResource(R.drawable.title_more_tips);
    }

    /**
     * Keeps the scroll view's height but ends it at the subscribe button's left edge, so the two
     * do not overlap.
     */
    private void updateScrollLayout() {
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, scrollView
                .getLayoutParams().height);
        params.addRule(LEFT_OF, R.id.subscribeButton);
        scrollView.setLayoutParams(params);
    }

    /**
     * Needs initChannelBar to have run first, since that assigns subscribeButton and scrollView.
     */
    public void showSubscribeButton() {
        updateScrollLayout();
        subscribeButton.setVisibility(VISIBLE);
    }

    public String[] getChannelNames() {
        return this.channelNames;
    }

    /** The channel names as last seen (markChannelsSeen), comma-joined in the settings. */
    public String[] getSavedChannelNames() {
        String names = SettingsManager.getInstance(getContext().getApplicationContext()).getNames();
        // A missing or empty setting gives an empty array, not one empty name: "" becomes [] and
        // "A,B" becomes [A, B].
        return TextUtils.isEmpty(names) ? new String[0] : names.split(",");
    }

    /**
     * Gives "" rather than null when no channel is selected.
     */
    public String getSavedSelectedName() {
        String name = getSelectedChannel();
        return name == null ? "" : name;
    }

    public void setAutoOpen(boolean autoOpen) {
        this.autoOpen = autoOpen;
    }

    /**
     * Saves the channel names as seen. When they changed since last seen and auto-open is on, the
     * channel tabs open, so that the user sees the new channels.
     */
    public void markChannelsSeen() {
        String names = TextUtils.join(",", channelNames);
        // With "News,Sports" saved and "News,Sports,Tech" current, the strings differ and the
        // popup opens; the same names in another order also differ.
        if (autoOpen && !names.equals(TextUtils.join(",", getSavedChannelNames()))) {
            // Posting runs the opening on a later turn of the UI thread's message queue, not
            // inside this call.
            post(new Runnable() {
                @Override
                public void run() {
                    openChannelPopup();
                }
            });
        }
        // Saved whether or not the popup opened, so an unchanged list does not open it again.
        SettingsManager.getInstance(getContext().getApplicationContext()).setNames(names);
    }

    public String getSelectedChannel() {
        // Covers both the -1000 sentinel and an index past the end of a shorter channel list.
        if (selectedIndex < 0 || selectedIndex >= channelNames.length) {
            return null;
        }
        return channelNames[selectedIndex];
    }
}
