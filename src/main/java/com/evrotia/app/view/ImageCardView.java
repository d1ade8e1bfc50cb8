/*
 * A grid card with a title and an image loaded from a URL. The image size is computed once from
 * the screen width and reused for every card.
 */
package com.evrotia.app.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.app.common.DensityUtils;
import com.evrotia.app.data.CombiningRequestBuilder;
import com.evrotia.app.entity.PictureItem;
import com.evrotia.app.news.R;

public class ImageCardView extends LinearLayout {

  private static int itemHeight;

  private static int itemWidth = -1;

  ImageView imageView;
  TextView titleView;

  public ImageCardView(Context context) {
    super(context);
  }

  protected void layoutImage() {
    if (itemWidth < 0) {
      int padding = (int) DensityUtils.dpToPx(getContext(), 34);
      DisplayMetrics dm = getResources().getDisplayMetrics();
      // Two columns across the screen less 34dp of padding, at a 4:3 ratio. For example, 1080 px
      // wide with 34dp equal to 102 px gives 489 by 366.
      itemWidth = (dm.widthPixels - padding) / 2;
      itemHeight = (int) (0.75 * itemWidth);
    }

    imageView.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemHeight));
  }

  public void bind(PictureItem data) {
    titleView.setText(data.getTitle());
    CombiningRequestBuilder aq = new CombiningRequestBuilder(imageView);

    aq.image(data.getUrl(), true, true, 0, R.drawable.loading_image);

  }

}
