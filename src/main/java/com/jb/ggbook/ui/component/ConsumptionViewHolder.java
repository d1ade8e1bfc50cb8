/*
 * Caches a consumption row's two text views so getView can rebind recycled rows without lookups.
 */
package com.jb.ggbook.ui.component;

import android.widget.TextView;

class ConsumptionViewHolder {
	final ConsumptionRecordAdapter owner;

	TextView nameView;
	
	TextView buyView;
	
	int position;

	ConsumptionViewHolder(ConsumptionRecordAdapter owner) {
		super();
		this.owner = owner;
	}
}
