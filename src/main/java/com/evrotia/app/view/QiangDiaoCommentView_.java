/*
 * Binds a comment item's oppose icon, support icon and comment text by view id into the fields
 * inherited from CommentItemView, once, when XML inflation finishes.
 */
package com.evrotia.app.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.app.news.R;

public final class QiangDiaoCommentView_ extends CommentItemView {
  private Context context;
  private boolean initialized = false;

  public QiangDiaoCommentView_(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.initContext();
  }

  /**
   * This only caches the view's context; the Activity cast has no further effect.
   */
  private void initContext() {
    context = this.getContext();
    if (context instanceof Activity) {
      @SuppressWarnings("unused")
      Activity activity = (Activity) context;
    }
  }

  private void bindViews() {
    opponentIcon = ((ImageView) this.findViewById(R.id.opposeImage));
    supporterIcon = ((ImageView) this.findViewById(R.id.supportImage));
    titleText = ((TextView) this.findViewById(R.id.comment));
  }

  @Override
  public void onFinishInflate() {
    // The flag makes the id lookups happen at most once per instance, even if onFinishInflate runs
    // again.
    if (!initialized) {
      initialized = true;
      this.bindViews();

    }
    // The parent's handler is called after binding, so the fields are already set when it runs.
    super.onFinishInflate();
  }
}
