/*
 * Status overlay for a list screen that switches among a spinning progress wheel, a tips text with
 * its background, and a net-error message with a refresh button. All changes go through
 * applyState, which takes one visibility per group. As a result, the net text and refresh button
 * always share a visibility, as do the tips text and its background. saveState hides everything
 * until restoreState brings back the saved visibilities.
 */
package com.evrotia.app.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.app.common.ListStateHost;
import com.evrotia.app.data.ViewUtils;
import com.evrotia.app.news.R;

public class RefreshStatusView extends RelativeLayout {
  DarkAdaptedText tipsText;
  TextView netText;
  TextView refreshButton;
  ProgressWheel progressWheel;
  View progressBackground;
  /**
   * Set by saveState; until then these hold 0, which equals View.VISIBLE, so a restoreState
   * without an earlier saveState shows all three groups.
   */
  private int savedRefreshState;
  private int savedNetState;
  private int savedTipsState;
  private boolean refreshEnabled = true;
  private boolean nightMode = false;
  private ListStateHost refreshable;

  public RefreshStatusView(Context context) {
    super(context);
  }

  public RefreshStatusView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setRefreshEnabled(boolean refresh) {
    this.refreshEnabled = refresh;
  }

  public void updateVisibility() {
    // Tips appear only when refresh is enabled, no net error is showing, and the host has no data
    // or no host is set. For example, a host that already has rows gets the wheel alone.
    boolean showTips =
        refreshEnabled && refreshButton.getVisibility() != View.VISIBLE
            && (refreshable == null || refreshable.hasNoData());

    applyState(View.VISIBLE, showTips ? View.VISIBLE : View.INVISIBLE, View.INVISIBLE);
  }

  public void hideRefresh() {
    // Hides only the progress and tips, and leaves the net-error group as it is.
    applyState(View.INVISIBLE, View.INVISIBLE, refreshButton.getVisibility());
  }

  public void saveState() {
    savedRefreshState = progressWheel.getVisibility();
    savedTipsState = tipsText.getVisibility();
    savedNetState = refreshButton.getVisibility();
    
    applyState(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
  }

  public void restoreState() {
    applyState(savedRefreshState, savedTipsState, savedNetState);
  }

  public void showNetError() {
    applyState(View.INVISIBLE, View.INVISIBLE, View.VISIBLE);
  }
  
  public void setRefreshable(ListStateHost refreshable) {
    this.refreshable = refreshable;
  }

  void triggerRefresh() {
    if (refreshable != null) {
      showProgress();
      refreshable.refresh();
    }
  }

  public void applyNightTheme() {
    int color = Color.parseColor("#787878");
    netText.setTextColor(color);
    tipsText.setDayNightColors(color, color);

    progressWheel.setBarColor(Color.parseColor("#d5d5d5"));
    progressWheel.setRimColor(Color.parseColor("#282828"));

    refreshButton.setTextColor(this.getResources().getColor(R.color.white));
    ViewUtils.setBackgroundResource(getContext(), refreshButton, R.drawable.black_refresh_selector);
    netText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.no_net_black, 0, 0);

    // applyState reads this when it next shows the tips background, so the dark drawable applies
    // from the next state change on.
    nightMode = true;
  }

  private void applyState(int progressState, int tipsState, int netState) {
    tipsText.setVisibility(tipsState);
    progressBackground.setVisibility(tipsState);

    if (tipsState == View.VISIBLE) {
      progressBackground
          .setBackgroundResource(nightMode
              ? R.drawable.loading_progress_bg_black
              : R.drawable.loading_progress_bg);
    } else {
      progressBackground.setBackgroundDrawable(null);
    }

    netText.setVisibility(netState);
    refreshButton.setVisibility(netState);

    if (progressState == View.VISIBLE) {
      showProgress();
    } else {
      hideProgress();
    }
  }

  private void showProgress() {
    progressWheel.setVisibility(View.VISIBLE);
    // Checking spinning avoids restarting a wheel that is already turning.
    if (!progressWheel.spinning) {
      progressWheel.startSpinning();
    }
  }

  private void hideProgress() {
    progressWheel.setVisibility(View.INVISIBLE);
    progressWheel.stopSpinning();
  }
}
