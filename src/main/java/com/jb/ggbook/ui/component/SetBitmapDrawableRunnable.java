/*
 * Wraps a downloaded bitmap in a BitmapDrawable, stores it on the image element and invalidates
 * the ProtocolView so the next draw shows it.
 */
package com.jb.ggbook.ui.component;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.jb.ggbook.richtext.element.ImageElement;

class SetBitmapDrawableRunnable implements Runnable {
    final ImageElement item;

    final Bitmap bitmap;

    final ProtocolView view;

    SetBitmapDrawableRunnable(ProtocolView view, Bitmap dlBitmap,
            ImageElement imgItem) {
        this.view = view;
        this.bitmap = dlBitmap;
        this.item = imgItem;
    }

    public void run() {
        BitmapDrawable dlDrawable = new BitmapDrawable(this.bitmap);
        // The drawable is assigned before invalidate, so the redraw that follows sees it.
        item.drawable = dlDrawable;
        this.view.invalidate();
    }
}
