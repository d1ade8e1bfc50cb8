/*
 * Holds a gallery cell's image view and its wrapped item position.
 */
package com.jb.ggbook.ui.component;

import android.widget.ImageView;

class GalleryViewHolder {
	final GalleryAdapter adapter;
	
	GalleryViewHolder(GalleryAdapter adapter){
		this.adapter = adapter; 
	}
	
	ImageView imageView;
	int position;
}
