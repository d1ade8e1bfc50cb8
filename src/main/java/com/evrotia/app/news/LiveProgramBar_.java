/*
 * A program-bar view that, once its layout has been inflated, finds its list and its wrapping
 * scroll view and stores them in the fields of ProgramBarBase.
 */
package com.evrotia.app.news;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.ScrollView;

public final class LiveProgramBar_ extends ProgramBarBase
{
  private Context context;
  /**
   * Makes sure initViews runs only once, even if onFinishInflate is called again.
   */
  private boolean initialized = false;

  private Handler handler = new Handler();

  public LiveProgramBar_(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initContext();
  }

  private void initContext()
  {
    this.context = getContext();
    if (this.context instanceof Activity)
    {
      Activity activity = (Activity)this.context;
    }
  }

  private void initViews()
  {
    this.programListView = ((ListView)findViewById(R.id.container));
    this.wrapperScrollView = ((ScrollView)findViewById(R.id.wrapper));
  }

  @Override
  public void onFinishInflate()
  {
    // The children exist only after inflation is finished, so the lookups are done here rather
    // than in the constructor.
    if (!this.initialized)
    {
      this.initialized = true;
      initViews();
    }
    super.onFinishInflate();
  }
}
