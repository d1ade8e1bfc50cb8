/*
 * Builds an ImageItemView from the image_item layout. onFinishInflate inflates it into this view
 * once, finds the image and title views and sizes the image. create runs that step for code that
 * builds the item directly.
 */
package com.evrotia.app.view;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.app.news.R;

/**
 * Inflates the image_item layout into an ImageItemView.
 */
public final class ImageItemInflated extends ImageItemView {
  /**
   * Guards the inflation, because create calls onFinishInflate itself and a repeat call would
   * otherwise add the layout a second time.
   */
  private boolean initialized = false;
  private Context context;

  /**
   * Constructor
   */
  public ImageItemInflated(Context context) {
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

    imageView = (ImageView) findViewById(R.id.firstImage);

    titleView = (TextView) findViewById(R.id.imageTitle);
    // Needs imageView, found above, since it sets that view's layout params.
    layoutImage();

  }

  @Override
  public void onFinishInflate() {

    if (!initialized) {
      initialized = true;
      inflate(getContext(), R.layout.image_item, this);
      bindViews();
    }

    super.onFinishInflate();
  }

  /**
   * Factory for creating this class programaticaly
   * 
   * @return the created class
   */
  public static ImageItemView create(Context context) {
    ImageItemInflated target = new ImageItemInflated(context);
    target.onFinishInflate();
    return target;
  }

}
