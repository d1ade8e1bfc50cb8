/*
 * A progress bar that shows its progress as a whole percentage in an attached TextView, after a
 * fixed label, and keeps that TextView's visibility matched to its own.
 */
package com.evrotia.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.TextView;

public class PercentProgressBar extends ProgressBar {
  private TextView  percentText;

  public PercentProgressBar(Context context) {
    super(context);
  }

  public PercentProgressBar(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public PercentProgressBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public synchronized void setProgress(int progress) {
    super.setProgress(progress);
    // This reads getProgress() back instead of using the argument, so the text shows the value the
    // base class stored after limiting it to the range 0 to max.
    updateText(getProgress(), getMax());
  }

  private void updateText(int progress, int max) {
    if (percentText != null) {
      int percent = 0;
      // A max or progress of zero leaves the text at 0%. Integer division truncates, so 37 of 120
      // gives 3700 / 120 = 30.
      if (max != 0 && progress != 0) {
        percent = (progress * 100) / max;
      }
      percentText.setText("已完成 " + percent + "%");
    }
  }

  @Override
  public void setVisibility(int visibility) {
    super.setVisibility(visibility);
    if (percentText != null) {
      percentText.setVisibility(visibility);
    }
  }

  public void setPercentText(TextView percentText) {
    this.percentText = percentText;
    // The new label always starts at 0%, whatever the current progress is.
    updateText(0, getMax());
  }
}
