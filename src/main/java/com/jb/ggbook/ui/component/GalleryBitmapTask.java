package com.jb.ggbook.ui.component;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.util.ArrayList;

/**
 * Swaps the drawable at index for the downloaded bitmap and redraws the gallery.
 */
class GalleryBitmapTask implements Runnable {
	final GalleryExp gallery;
	final Bitmap bitmap;
	final ArrayList list;
	final int index;

	GalleryBitmapTask(GalleryExp gallery, Bitmap bitmap, ArrayList list,
			int index) {
		this.gallery = gallery;
		this.bitmap = bitmap;
		this.list = list;
		this.index = index;
	}

	@Override
	public void run() {
		BitmapDrawable draw = new BitmapDrawable(bitmap);
		// Removing and then adding at the same index keeps the list size and order unchanged, so
		// index must be in range; the list may have shrunk since the download matched.
		if (index < 0 || index >= list.size()) {
			return;
		}
		list.remove(index);
		list.add(index, draw);
		gallery.adapter.notifyDataSetChanged();
	}
}
