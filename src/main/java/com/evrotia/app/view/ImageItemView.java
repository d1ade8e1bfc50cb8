/*
 * A list item with a title and an image loaded through a request builder the caller passes in. The
 * image size is computed once from the screen width and kept for every item.
 */
package com.evrotia.app.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.app.common.DensityUtils;
import com.evrotia.app.data.CombiningRequestBuilder;
import com.evrotia.app.entity.PictureItem;
import com.evrotia.app.news.R;

public class ImageItemView extends LinearLayout {

  private static int itemHeight;

  private static int itemWidth = -1;

  ImageView imageView;
  TextView titleView;

  public ImageItemView(Context context) {
    super(context);
  }

  protected void layoutImage() {
    if (itemWidth < 0) {
      DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
      int padding = (int) DensityUtils.dpToPx(getContext(), 34);
      // Half of the screen width less 34dp, with the height three quarters of the width.
      itemWidth = (dm.widthPixels - padding) / 2;
      itemHeight = (int) (0.75 * itemWidth);
    }

    imageView.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemHeight));
  }

  public void bind(PictureItem data, int position, View convertView, ViewGroup parent, CombiningRequestBuilder aq) {
    titleView.setText(data.getTitle());
    // When shouldDelay is true only the placeholder is shown; otherwise the URL is loaded with the
    // same placeholder. aq.id retargets the caller's builder to this image view.
    if (aq.shouldDelay(position, convertView, parent, data.getUrl())) {

      ((CombiningRequestBuilder) aq.id(imageView)).image(R.drawable.loading_image);

    } else {

      ((CombiningRequestBuilder) aq.id(imageView)).image(data.getUrl(), true, true, 0, R.drawable.loading_image);

    }
  }

}
