/*
 * Footer that drives loading more list items through the three states held in loadState: has more,
 * loading and end of list. Clicks reach the caller's listener only in the has-more state, and each
 * show method sets the state, clickability, text and spinner together.
 */
package com.evrotia.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.app.news.R;

public class LoadMoreFooterView extends RelativeLayout {

  /**
   * Neither view is assigned in this class, so both must be set before any show method runs.
   */
  TextView footerText;
  ProgressBar progressBar;

  // -1 : end of list
  // 0 : has more content
  // 1 : loading; disable further loading requests
  private int loadState = 0;

  private boolean hideWhenEnd;

  public LoadMoreFooterView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setHideWhenEnd(boolean hideWhenEnd) {
    this.hideWhenEnd = hideWhenEnd;
  }

  @Override
  public void setOnClickListener(final OnClickListener listener) {
    // A null listener leaves any earlier click listener in place. The wrapper moves to loading
    // before calling the listener, so further taps are ignored until showHasMore or showEnd
    // changes the state.
    if (listener != null) {
      super.setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View v) {
          if (canLoadMore()) {
            showLoading();
            listener.onClick(v);
          }
        }
      });
    }
  }

  public void showLoading() {
    loadState = 1;
    setClickable(false);
    setVisibility(VISIBLE);
    footerText.setText(R.string.loadingMoreContent);
    progressBar.setVisibility(View.VISIBLE);
    this.setVisibility(View.VISIBLE);

  }

  public boolean canLoadMore() {
    return loadState == 0;
  }

  public void showHasMore() {
    loadState = 0;
    setClickable(true);
    setVisibility(VISIBLE);
    footerText.setText(R.string.hasMoreContent);
    progressBar.setVisibility(View.GONE);

    this.setVisibility(View.VISIBLE);
  }

  public void showEnd() {
    loadState = -1;
    setClickable(false);
    if (hideWhenEnd) {
      setVisibility(View.GONE);
    } else {
      setVisibility(View.VISIBLE);
      footerText.setText(R.string.endOfList);
    }
    progressBar.setVisibility(View.GONE);
  }
}
