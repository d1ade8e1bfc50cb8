/*
 * Caches a suggestion row's title text and divider image so recycled rows skip view lookups.
 */
package com.jb.ggbook.ui.component;

import android.widget.ImageView;
import android.widget.TextView;

class KeywordViewHolder {
	
	final SearchBookView owner;
	
	KeywordViewHolder(SearchBookView owner) {
		this.owner = owner;
	}
	
	TextView titleView;

	ImageView dividerView;
}
