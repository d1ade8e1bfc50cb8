/*
 * Receives the loaded header bitmap and shows it in the owning LiveHeaderLayout's image view. It
 * sizes that view to the bitmap's aspect ratio at full screen width, and makes the image open the
 * stored link when tapped.
 */
package com.evrotia.app.view;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

class HeaderImageCallback extends BitmapAjaxCallback {

    final LiveHeaderLayout header;
    final String link;

    HeaderImageCallback(LiveHeaderLayout header, String link) {
        this.header = header;
        this.link = link;
    }

    @Override
    protected void callback(String url, ImageView imageView, Bitmap bitmap, AjaxStatus status) {
        if (bitmap != null) {
            header.headerImage.setImageBitmap(bitmap);
            DisplayMetrics utilMetric = header.getContext().getResources().getDisplayMetrics();
            ViewGroup.LayoutParams layoutParams = header.headerImage.getLayoutParams();
            // The width is divided as a float before scaling. For example, a 1080 px wide screen
            // and a 540×300 bitmap give 1080 / 540 × 300 = 600 px.
            layoutParams.height = Math.round((float)utilMetric.widthPixels /
                                      bitmap.getWidth() * bitmap.getHeight());
            header.headerImage.setOnClickListener(new ImageClickListener(this));
        }
    }
}
