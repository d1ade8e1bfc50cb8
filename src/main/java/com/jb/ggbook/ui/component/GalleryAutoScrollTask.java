/*
 * Timer task that reads the adapter's image count, wraps its index into range, posts a
 * GalleryScrollRunnable to the UI thread, and then advances the index.
 */
package com.jb.ggbook.ui.component;

import com.jb.ggbook.mini.GGBookMini;

import java.util.TimerTask;

class GalleryAutoScrollTask extends TimerTask {
	int index = 0;
	int count = 0;
	
	final GalleryExp gallery;
	
	public GalleryAutoScrollTask(GalleryExp gallery){
		this.gallery = gallery;
	}

	@Override
	public void run() {
		count = gallery.adapter.getDrawableCount();
		if (count == 0) {
			index = 0;
		} else {
			index = index % count;
		}
		GGBookMini.getInstance().runOnUiThread(new GalleryScrollRunnable(this));
		index++;
	}
}
