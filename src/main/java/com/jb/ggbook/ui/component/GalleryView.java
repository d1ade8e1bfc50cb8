/*
 * Inflates gallery_notext_layout into itself and exposes the GalleryExp inside it. Load and unload
 * notifications are forwarded, so the gallery's timer and bitmaps follow the host page.
 */
package com.jb.ggbook.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.jb.ggbook.mini.tool.R;

public class GalleryView extends LinearLayout {

	LayoutInflater inflater = null;

	Context context = null;

	private GalleryExp gallery = null;

	public GalleryExp getGallery() {
		return gallery;
	}

	public GalleryView(Context context) {
		super(context);
		this.context = context;

		init();

	}

	private void init() {
		inflater = LayoutInflater.from(context);
		
		View v = inflater.inflate(R.layout.gallery_notext_layout,this);
		// The layout must hold a GalleryExp with id gallery, otherwise this cast fails.
		gallery = (GalleryExp) v.findViewById(R.id.gallery);

	}

	public void onLoadedNotify(Object target) {
		gallery.onLoadedNotify(target);
	}

	public void onUnloadedNotify(Object target) {
		gallery.onUnloadedNotify(target);
	}
}
