/*
 * Builds an ImageGalleryView from the image_more layout. onFinishInflate inflates it into this
 * view once and finds the grid, which setData needs. create runs that step for code that builds
 * the view directly.
 */
package com.evrotia.app.view;

import android.app.Activity;
import android.content.Context;
import android.widget.GridView;

import com.evrotia.app.news.R;

/**
 * Inflates the image_more layout into an ImageGalleryView.
 */
public final class MoreImagesView extends ImageGalleryView {
  /**
   * Guards the inflation, because create calls onFinishInflate itself and a repeat call would
   * otherwise add the layout again.
   */
  private boolean initialized = false;
  private Context context;

  /**
   * Constructor
   */
  public MoreImagesView(Context context) {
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

    gridView = (GridView) findViewById(R.id.moreImages);

  }

  @Override
  public void onFinishInflate() {

    if (!initialized) {
      initialized = true;
      inflate(getContext(), R.layout.image_more, this);
      bindViews();
    }

    super.onFinishInflate();
  }

  /**
   * Factory for creating this class programaticaly
   * 
   * @return the created class
   */
  public static ImageGalleryView create(Context context) {
    MoreImagesView target = new MoreImagesView(context);
    target.onFinishInflate();
    return target;
  }

}
