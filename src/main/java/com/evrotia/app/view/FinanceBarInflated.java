package com.evrotia.app.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ViewSwitcher;

import com.evrotia.app.news.R;

/**
 * Inflates the finance_bar layout into a FinanceBar and runs its scrolling through a handler.
 */
public final class FinanceBarInflated extends FinanceBar {

  private Context context;

  /**
   * create() calls onFinishInflate by hand and the framework may call it again. This flag makes
   * sure the layout is added and bound only once.
   */
  private boolean loaded = false;

  /**
   * Handler used to post the scrolling runnables.
   */
  private Handler handler = new Handler();

  /**
   * Inflation constructor
   */
  public FinanceBarInflated(android.content.Context context, android.util.AttributeSet attrs) {
    super(context, attrs);
    resolveContext();
  }

  private void resolveContext() {
    context = getContext();

    if (context instanceof Activity) {
      Activity activity = (Activity) context;

    }

  }

  /**
   * Local injection data bind
   */
  private void bindViews() {

    nextItem = ((FinanceItemView) findViewById(com.evrotia.app.news.R.id.nextItem));

    currentItem = ((FinanceItemView) findViewById(com.evrotia.app.news.R.id.currentItem));
    wrapper = findViewById(R.id.wrapper);

    switcher = ((ViewSwitcher) findViewById(com.evrotia.app.news.R.id.viewSwitcher));

    View nextItem = findViewById(R.id.nextItem);
    if (nextItem != null) {
      nextItem.setOnClickListener(new android.view.View.OnClickListener() {

        @Override
        public void onClick(android.view.View target) {
          openNextItem();
        }
      });
    }

    View currentItem = findViewById(R.id.currentItem);
    if (currentItem != null) {
      currentItem.setOnClickListener(new android.view.View.OnClickListener() {

        @Override
        public void onClick(android.view.View target) {
          openCurrentItem();
        }
      });

    }

    // Must come after wrapper is assigned, because the listener is attached to it.
    setupTouchFeedback();

  }

  @Override
  public void onFinishInflate() {

    if (!loaded) {
      loaded = true;
      // The layout is attached as children of this view, not as a replacement for it.
      inflate(getContext(), com.evrotia.app.news.R.layout.finance_bar, this);
      bindViews();
    }

    super.onFinishInflate();
  }

  /**
   * Factory for creating this class programatically
   */
  public static FinanceBar create(android.content.Context context, android.util.AttributeSet attrs) {
    FinanceBarInflated view = new FinanceBarInflated(context, attrs);
    view.onFinishInflate();
    return view;
  }

  /*
   * Posts the superclass implementation to the handler.
   */
  @Override
  public void startAutoScroll() {
    // Posted instead of run directly. Runtime exceptions are logged and do not propagate to the
    // caller.
    handler.post(new Runnable() {

      @Override
      public void run() {

        try {
          FinanceBarInflated.this.superStartAutoScroll();
        } catch (RuntimeException ex) {
          Log.e("FinanceBar_", "A runtime exception was thrown while executing code in a runnable", ex);

        }

      }
    });
  }

  /*
   * Posts the superclass implementation to the handler with a five second delay.
   */
  @Override
  public void advance() {
    // super.advance() calls advance() again, which lands here, so the bar steps every 5000 ms for
    // as long as there are at least two items.
    handler.postDelayed(new Runnable() {

      @Override
      public void run() {

        try {
          FinanceBarInflated.this.superAdvance();
        } catch (RuntimeException ex) {
          Log.e("FinanceBar_", "A runtime exception was thrown while executing code in a runnable", ex);

        }
      }
    }, 5000);
  }

  /*
   * Calls the superclass implementation from the posted runnable.
   */
  private void superStartAutoScroll() {
    super.startAutoScroll();
  }

  /*
   * Calls the superclass implementation from the posted runnable.
   */
  private void superAdvance() {
    super.advance();
  }

}
