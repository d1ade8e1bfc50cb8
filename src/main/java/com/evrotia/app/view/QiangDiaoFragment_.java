/*
 * A CommentListView that presets lastError to a string resource at construction. After XML
 * inflation it binds the text input panel and the pull-to-refresh list by view id, then hands over
 * to the parent's onFinishInflate.
 */
package com.evrotia.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evrotia.app.news.R;
import com.evrotia.app.widgets.TextEditPanel;

public final class QiangDiaoFragment_ extends CommentListView {
  private Context context;
  private boolean initialized = false;

  public QiangDiaoFragment_(Context context) {
    super(context);
    this.setupViews();
  }

  public QiangDiaoFragment_(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.setupViews();
  }

  private void setupViews() {
    this.context = getContext();
    if (context instanceof Activity) {
      @SuppressWarnings("unused")
      Activity activity = (Activity) context;
    }
    // Both constructors run this, so lastError always starts as the noMoreComment string.
    Resources res = this.context.getResources();
    this.lastError = res.getString(R.string.noMoreComment);
  }

  private void bindViews() {
    inputBar = ((TextEditPanel) this.findViewById(R.id.textEditFrame));
    listView = ((PullToRefreshListView) this.findViewById(R.id.commentsContainer));
  }

  @Override
  public void onFinishInflate() {
    // Binding happens once per instance and before the parent's handler, so inputBar and listView
    // are set by the time it runs.
    if (!initialized) {
      initialized = true;
      this.bindViews();

    }
    super.onFinishInflate();
  }
}
