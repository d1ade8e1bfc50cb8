/*
 * Wraps a GalleryExp from gallery_text_layout together with a row of slide indicators and listens
 * to that gallery. onAdapterDataBack rebuilds one indicator per item. onGallerymove paints the
 * indicator at the reported index with slideItem and the others with slideBg.
 */
package com.jb.ggbook.ui.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.ggbook.mini.tool.R;

import java.util.ArrayList;

/**
 * 轮播图（带文字的）
 */
public class GalleryTextView extends LinearLayout implements GalleryListener {

  private GalleryExp gallery = null;
  LayoutInflater inflater = null;
  Context context = null;

  /** 热编图标Item的屏幕尺寸的高度尺寸 */
  public static int slideItemHeight = (int)(5 * DisplayScaler.density);

  /** 热编图标布局父容器 */
  private LinearLayout slideLinearLayout = null;
  
  /**
   * Indicator TextViews, in the same order as the children of slideLinearLayout.
   */
  private ArrayList listSlide = new ArrayList();

  private Drawable slideBg = null;

  private Drawable slideItem = null;

  public GalleryTextView(Context context) {
    super(context);
    this.context = context;
    init();
  }

  private void init() {
    inflater = LayoutInflater.from(context);
    View v = inflater.inflate(R.layout.gallery_text_layout, this);

    gallery = (GalleryExp) v.findViewById(R.id.gallery);
    slideLinearLayout = (LinearLayout) v.findViewById(R.id.slideitem);
    gallery.setOnGalleryMoveListener(this);
    slideBg = context.getResources().getDrawable(R.drawable.banner_slide_bg);
    slideItem = context.getResources().getDrawable(R.drawable.banner_slide_item);

  }

  public GalleryExp getGallery() {
    return gallery;
  }

  @Override
  public void onAdapterDataBack(int n) {
    // Old indicators are cleared first, so a repeated load leaves exactly n; each is 10 px high
    // with weight 1, so they split the row width equally.
    slideLinearLayout.removeAllViews();
    listSlide.clear();
    TextView slideView;
    for (int i = 0; i < n; i++) {
      slideView = new TextView(context);
      LinearLayout.LayoutParams slidelp = new LayoutParams(LayoutParams.FILL_PARENT, 10);;

      slidelp.weight = 1;
      slideView.setLayoutParams(slidelp);
      listSlide.add(slideView);
      slideLinearLayout.addView(slideView);
    }
    // Lights index 1, matching the gallery's starting location of 1; with n = 3 the second
    // indicator is lit.
    onGallerymove(1);
  }

  @Override
  public void onGallerymove(long position) {
    // Only an index in 0..size-1 is lit; GalleryExp sends location % count, which stays in that
    // range.
    for (int i = 0; i < listSlide.size(); i++) {
      if (i == position) {
        ((TextView) listSlide.get(i)).setBackgroundDrawable(slideItem);
      } else {
        ((TextView) listSlide.get(i)).setBackgroundDrawable(slideBg);
      }
    }
  }

}
