/*
 * Runnable that stores an image id on a BookIntroductionView and then sets that view's cover from
 * a bitmap. The id is assigned before setCover runs.
 */
package com.jb.ggbook.ui.component;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

class CoverUpdateTask2 implements Runnable {
    final BookIntroductionView view;
    final String imageId;
    final Bitmap bitmap;

    CoverUpdateTask2(BookIntroductionView page, String id, Bitmap image) {
        this.view = page;
        this.imageId = id;
        this.bitmap = image;
    }

    @Override
    public void run() {
        view.mBookImgId = this.imageId;
        view.setCover(new BitmapDrawable(this.bitmap));
    }
}
