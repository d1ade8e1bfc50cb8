/*
 * Sidebar menu view that, once inflated, binds its weather, download-progress and badge views,
 * wires six click targets to SidebarView handlers, and then calls initViews. Three methods run the
 * SidebarView version later through a Handler: refreshProgress and initSlidingMenu are posted to
 * that thread's queue, and closeMenuOnNonMainActivity runs after 150 ms. Each deferred call logs a
 * runtime exception rather than letting it escape, and callers return before the work happens.
 */
package com.evrotia.app.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.app.news.R;

public final class MainSlidingMenu_ extends SidebarView {
  private Context context;
  private boolean inflated = false;
  /**
   * Bound to the looper of the thread that constructs the view, so all posted work runs on that
   * thread.
   */
  private Handler handler = new Handler();

  public MainSlidingMenu_(Context context, AttributeSet attrs) {
    super(context, attrs);
    initContext();
  }

  private void initContext() {
    context = getContext();
    if (context instanceof Activity) {
      Activity activity = (Activity) context;
    }
  }

  private void bindViews() {
    weatherEmptyView = (TextView) findViewById(R.id.tvTips);
    progressText = (TextView) findViewById(R.id.percentProgress);
    cityView = (TextView) findViewById(R.id.tvCity);
    weatherDescView = (TextView) findViewById(R.id.tvWeather);
    actionButton = (TextView) findViewById(R.id.cancelDownload);
    badgeView = (TextView) findViewById(R.id.tvLiveCount);
    downloadLabel = (TextView) findViewById(R.id.offlineDownload);
    weatherIcon = (ImageView) findViewById(R.id.ivWeather);
    progressBar = (PercentProgressBar) findViewById(R.id.offlineProgress);
    {
      // Each listener is set only if the id exists in the inflated layout; a layout without that
      // id simply gets no handler.
      View view = findViewById(R.id.tvSetting);
      if (view != null) {
        view.setOnClickListener(new View.OnClickListener() {
          public void onClick(View view) {
            MainSlidingMenu_.this.onSearchClick();
          }

        });
      }
    }
    {
      View view = findViewById(R.id.bookChannel);
      if (view != null) {
        view.setOnClickListener(new View.OnClickListener() {
          public void onClick(View view) {
            MainSlidingMenu_.this.onGGBookClick();
          }

        });
      }
    }
    {
      // offlineDownload is also bound above as downloadLabel, so the same view shows the label and
      // starts the download.
      View view = findViewById(R.id.offlineDownload);
      if (view != null) {
        view.setOnClickListener(new View.OnClickListener() {
          public void onClick(View view) {
            MainSlidingMenu_.this.onDownloadClick();
          }

        });
      }
    }
    {
      // This is the same view as actionButton, so tapping the action button calls cancelDownload.
      View view = findViewById(R.id.cancelDownload);
      if (view != null) {
        view.setOnClickListener(new View.OnClickListener() {
          public void onClick(View view) {
            MainSlidingMenu_.this.cancelDownload();
          }

        });
      }
    }
    {
      View view = findViewById(R.id.ivWeatherBg);
      if (view != null) {
        view.setOnClickListener(new View.OnClickListener() {
          public void onClick(View view) {
            MainSlidingMenu_.this.onWeatherClick();
          }

        });
      }
    }
    {
      View view = findViewById(R.id.feedback);
      if (view != null) {
        view.setOnClickListener(new View.OnClickListener() {
          public void onClick(View view) {
            MainSlidingMenu_.this.onSettingsClick();
          }

        });
      }
    }
    // initViews runs after every field and listener is bound, so it can use them, and the inflated
    // flag limits it to one run.
    initViews();
  }

  @Override
  public void onFinishInflate() {
    if (!inflated) {
      inflated = true;
      bindViews();
    }
    super.onFinishInflate();
  }

  @Override
  public void refreshProgress() {
    // Posting defers the refresh to the handler's queue, so it runs after the current call returns
    // rather than inside it.
    handler.post(new Runnable() {
      public void run() {
        try {
          MainSlidingMenu_.super.refreshProgress();
        } catch (RuntimeException e) {
          Log.e("MainSlidingMenu_",
              "A runtime exception was thrown while executing code in a runnable", e);
        }
      }

    });
  }

  @Override
  public void closeMenuOnNonMainActivity() {
    // The close waits 150 ms, and a RuntimeException inside it is logged under the class tag.
    handler.postDelayed(new Runnable() {
      public void run() {
        try {
          MainSlidingMenu_.super.closeMenuOnNonMainActivity();
        } catch (RuntimeException e) {
          Log.e("MainSlidingMenu_",
              "A runtime exception was thrown while executing code in a runnable", e);
        }
      }

    }, 150);
  }

  @Override
  public void initSlidingMenu() {
    handler.post(new Runnable() {
      public void run() {
        try {
          MainSlidingMenu_.super.initSlidingMenu();
        } catch (RuntimeException e) {
          Log.e("MainSlidingMenu_",
              "A runtime exception was thrown while executing code in a runnable", e);
        }
      }

    });
  }

}
