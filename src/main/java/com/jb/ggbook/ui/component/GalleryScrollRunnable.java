/*
 * Runs on the UI thread for each auto-scroll tick. It simulates a right D-pad press to move the
 * gallery one item, advances location, and reports location modulo the image count to the
 * listener.
 */
package com.jb.ggbook.ui.component;

import android.view.KeyEvent;

class GalleryScrollRunnable implements Runnable {
	final GalleryAutoScrollTask task ;

	GalleryScrollRunnable(GalleryAutoScrollTask task){
		this.task = task;
	}
	@Override
	public void run() {
		if (task.count == 0) {
			task.index = 0;
		} else {
			task.index = task.index % task.count;
		}
		task.gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		task.gallery.location++;
		int size = task.gallery.adapter.drawables.size();
		// Example: location 10001 with 4 images folds to 1.
		if(task.gallery.location > 10000 && size>0)
			task.gallery.location = task.gallery.location%size;
		if (null != task.gallery.listener && size > 0) {
			task.gallery.listener.onGallerymove(task.gallery.location%size);
		}
	}

}
