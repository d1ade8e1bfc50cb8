/*
 * Builds an ImageCardView from the image_more_item layout. onFinishInflate inflates the layout
 * into this view once, binds the title and image views and sizes the image. create runs that step
 * for code that builds the card directly.
 */
package com.evrotia.app.view;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.app.news.R;

/**
 * Inflates the image_more_item layout into an ImageCardView.
 */
public final class ImageCardInflated extends ImageCardView {
  /**
   * Guards the inflation, since create calls onFinishInflate itself and a second call would
   * otherwise add the layout again.
   */
  private boolean initialized = false;
  private Context context;

  /**
   * Constructor
   */
  public ImageCardInflated(Context context) {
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

    titleView = (TextView) findViewById(R.id.imageTitle);

    imageView = (ImageView) findViewById(R.id.moreImage);
    // Runs after imageView is found because layoutImage sets its layout params.
    layoutImage();

  }

  @Override
  public void onFinishInflate() {

    if (!initialized) {
      initialized = true;
      inflate(getContext(), R.layout.image_more_item, this);
      bindViews();
    }

    super.onFinishInflate();
  }

  /**
   * Factory for creating this class programaticaly
   * 
   * @return the created class
   */
  public static ImageCardView create(Context context) {
    ImageCardInflated target = new ImageCardInflated(context);
    target.onFinishInflate();
    return target;
  }

}
