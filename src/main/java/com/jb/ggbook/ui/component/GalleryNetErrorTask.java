/*
 * Shows a short network-error toast in the gallery's context when run; Toast needs a thread with a
 * Looper, such as the UI thread.
 */
package com.jb.ggbook.ui.component;

import android.widget.Toast;

import com.jb.ggbook.mini.tool.R;

class GalleryNetErrorTask implements Runnable {
	
	final GalleryExp gallery;
	
	GalleryNetErrorTask(GalleryExp gallery){
		this.gallery = gallery;
	}

	@Override
	public void run() {
		Toast.makeText(gallery.context, R.string.net_error_tip, Toast.LENGTH_SHORT).show();
	}

}
