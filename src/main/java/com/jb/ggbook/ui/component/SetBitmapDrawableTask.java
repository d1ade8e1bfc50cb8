/*
 * Puts a downloaded bitmap on an image element as a BitmapDrawable and invalidates the
 * ProtocolView so it redraws with the image.
 */
package com.jb.ggbook.ui.component;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.jb.ggbook.richtext.element.ImageElement;

class SetBitmapDrawableTask implements Runnable {
    final ImageElement item;

    final Bitmap bitmap;

    final ProtocolView view;

    SetBitmapDrawableTask(ProtocolView view, Bitmap dlBitmap,
            ImageElement imgItem) {
        this.view = view;
        this.bitmap = dlBitmap;
        this.item = imgItem;
    }

    public void run() {
        BitmapDrawable dlDrawable = new BitmapDrawable(this.bitmap);
        // The element gets its drawable first, so the redraw triggered next uses it.
        item.drawable = dlDrawable;
        this.view.invalidate();
    }
}
