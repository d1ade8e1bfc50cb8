/*
 * Shows up to four pictures from a list in a grid and opens the picture viewer for a tapped one.
 * setData samples the pictures and installs the adapter and the item and touch listeners; a
 * release on empty grid space is handed to the caller's listener. gridView must already be bound
 * before setData is called, as MoreImagesView does after inflating.
 */
package com.evrotia.app.view;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.evrotia.app.adapter.ImageMoreAdapter;
import com.evrotia.app.entity.GridViewImageList;
import com.evrotia.app.entity.PictureItem;
import com.evrotia.app.news.ImageContentActivity_;

import java.util.ArrayList;
import java.util.List;

public class ImageGalleryView extends RelativeLayout {
  private Context context;

  /**
   * The full list, passed on to the viewer. sampledImages is what the grid shows, and grid
   * positions refer to it.
   */
  private GridViewImageList moreImages;
  private GridViewImageList sampledImages;
  private OnClickListener clickListener;

  GridView gridView;

  public ImageGalleryView(Context context) {
    super(context);
    this.context = context;
  }

  /**
   * clickListener must be non-null, since the touch handler calls it directly.
   */
  public void setData(GridViewImageList moreImages, long id, OnClickListener clickListener) {
    this.moreImages = moreImages;
    this.clickListener = clickListener;

    ImageMoreAdapter adapter = new ImageMoreAdapter(context);
    sampledImages = pickRandomImages(moreImages, id);
    adapter.setImageList(sampledImages);

    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openImage(position);
      }
    });

    gridView.setOnTouchListener(new OnTouchListener() {

      @Override
      public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP)
          return false;

        int position = gridView.pointToPosition((int) event.getX(), (int) event.getY());

        // A release outside any grid item counts as a click on the whole view
        if (position == AdapterView.INVALID_POSITION) {
          ImageGalleryView.this.clickListener.onClick(view);
          return true;
        }
        // Returning false for other events leaves scrolling and item clicks to the GridView.
        return false;

      }
    });
    gridView.setAdapter(adapter);
  }

  private void openImage(int position) {
    Intent intent = new Intent(context, ImageContentActivity_.class);
    // position comes from the grid, so it indexes the sampled list, not the full one sent as
    // more_images.
    PictureItem item = sampledImages.getItems().get(position);
    intent.putExtra("channelId", item.getChannelId());
    intent.putExtra("newsId", item.getId());
    intent.putExtra("more_images", moreImages);
    context.startActivity(intent);
  }

  /**
   * Returns the input unchanged when it has 4 or fewer images. Otherwise it returns up to 4
   * distinct random images whose id differs from (int) id.
   */
  private GridViewImageList pickRandomImages(GridViewImageList moreImages, long id) {

    int maxNumber = 4;

    List<PictureItem> list = moreImages.getItems();

    int imageListSize = list.size();

    // With four or fewer pictures there is nothing to sample, so the caller's list object is
    // returned as is.
    if (imageListSize <= maxNumber || imageListSize - 1 < 4) {
      return moreImages;
    }

    GridViewImageList ret = new GridViewImageList();
    int currentImageId = (int) id;
    List<PictureItem> retImageItems = new ArrayList<PictureItem>(maxNumber);

    // Fewer than four distinct eligible images (repeated entries, or several with the current id)
    // are all taken, in random order.
    List<PictureItem> eligible = new ArrayList<PictureItem>();
    for (PictureItem item : list) {
      if (item.getId() != currentImageId && !eligible.contains(item)) {
        eligible.add(item);
      }
    }
    // If no picture qualifies, maxNumber becomes 0 and the loop below ends at once with an empty
    // list.
    maxNumber = Math.min(maxNumber, eligible.size());

    // Ends once maxNumber distinct eligible images have been found.
    while (retImageItems.size() != maxNumber) {
      // Math.random() is in [0, 1), so this yields 0 to size - 1. For example, size 10 and 0.37
      // gives floor(4.7) - 1 = 3.
      int randomIndex = (int) Math.floor(Math.random() * imageListSize + 1) - 1;
      if (randomIndex >= 0 && randomIndex < imageListSize) {
        PictureItem item = moreImages.getItems().get(randomIndex);

        boolean duplicate = retImageItems.contains(item) || item.getId() == currentImageId;
        if (!duplicate) {
          retImageItems.add(item);
        }
      }
    }

    ret.setItems(retImageItems);

    return ret;
  }
}
