package com.evrotia.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evrotia.app.common.ListStateHost;

/**
 * Base for news list views that hosts a pull-to-refresh list and switches between day and night
 * themes.
 */
public abstract class BaseNewsListView extends RelativeLayout implements com.handmark.pulltorefresh.library.c_2.c_3,
    com.handmark.pulltorefresh.library.c_2.f, ListStateHost {

  public BaseNewsListView(Context context) {
    super(context);
  }

  public BaseNewsListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public abstract PullToRefreshListView getListView();

  /**
   * Dispatches to one of the two theme hooks that subclasses must implement.
   */
  public void setNightMode(boolean nightMode) {
    if (nightMode) {
      applyNightTheme();
    } else {
      applyDayTheme();
    }
  }

  public abstract void applyNightTheme();

  public abstract void applyDayTheme();
}
