/*
 * Builds a LiveCommentHeaderView from the live_header layout. onFinishInflate inflates it into
 * this view once and finds the title view. create runs that step for code that builds the header
 * directly.
 */
package com.evrotia.app.view;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.evrotia.app.news.R;

/**
 * Inflates the live_header layout into a LiveCommentHeaderView.
 */
public final class LiveCommentHeaderInflated extends LiveCommentHeaderView {
  /**
   * Guards the inflation, since create calls onFinishInflate itself.
   */
  private boolean initialized = false;
  private Context context;

  /**
   * Constructor
   */
  public LiveCommentHeaderInflated(Context context) {
    super(context);
    resolveContext();
  }

  private void resolveContext() {
    context = getContext();

    if (context instanceof Activity) {
      Activity activity = (Activity) context;

    }

  }

  /**
   * Local injected data bind
   */
  private void bindViews() {

    // Must be bound before setCount, because LiveCommentHeaderView.create calls setCount right
    // after this class's create.
    titleView = (TextView) findViewById(R.id.commentTitle);

  }

  @Override
  public void onFinishInflate() {

    if (!initialized) {
      initialized = true;
      inflate(getContext(), R.layout.live_header, this);
      bindViews();
    }

    super.onFinishInflate();
  }

  /**
   * Factory for creating this class programaticaly
   * 
   * @return the created class
   */
  public static LiveCommentHeaderView create(Context context) {
    LiveCommentHeaderInflated target = new LiveCommentHeaderInflated(context);
    target.onFinishInflate();
    return target;
  }

}
