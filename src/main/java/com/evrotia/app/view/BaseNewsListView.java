/*
 * Base for a news list screen built around a pull-to-refresh list that each subclass supplies.
 * Refresh state is read and stopped through that list, and setNightMode picks one of two theme
 * hooks. The listener interfaces it declares are left for subclasses to implement.
 */
package com.evrotia.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evrotia.app.common.ListStateHost;

public abstract class BaseNewsListView extends RelativeLayout implements com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener,
    com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2, ListStateHost {

  public BaseNewsListView(Context context) {
    super(context);
  }

  public BaseNewsListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Every helper below calls this, so it must return a non-null list once the view is in use.
   */
  public abstract PullToRefreshListView getListView();

  public void setNightMode(boolean nightMode) {
    if (nightMode) {
      applyNightTheme();
    } else {
      applyDayTheme();
    }
  }

  /** Stops the pull-to-refresh that is running, if any. */
  public void pauseCurrent() {
    getListView().onRefreshComplete();
  }

  public boolean isCurrentBusy() {
    return getListView().isRefreshing();
  }

  public abstract void applyNightTheme();

  public abstract void applyDayTheme();
}
