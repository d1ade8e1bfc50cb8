/*
 * Caches the child views of one inflated recommendation row and is stored as the row's tag, so
 * getView can rebind recycled rows without repeated findViewById lookups.
 */
package com.jb.ggbook.ui.component;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ViewHolder {
	
	ImageView coverImage;
	ImageView defaultCover;
	RelativeLayout dataLayout;
	View coverExt;
	View coverLayout;
	TextView nameView;
	TextView briefView;
	TextView authorView;
	TextView statusView;
	TextView titleView;
	/**
	 * Position of the last book row bound to this holder; binding a title row leaves it unchanged.
	 */
	int position;
	
	final BookRecomAdapter adapter;
	
	ViewHolder(BookRecomAdapter recomAdapter) {
		adapter = recomAdapter;
	}
}
