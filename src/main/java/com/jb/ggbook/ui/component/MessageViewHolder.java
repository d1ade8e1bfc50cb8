/*
 * Caches a message row's child views and the list position last bound to it, which onClick uses to
 * find the item.
 */
package com.jb.ggbook.ui.component;

import android.widget.ImageView;
import android.widget.TextView;

class MessageViewHolder
{
	ImageView coverView;
	TextView titleView;
	TextView timeView;
	ImageView triView;
	ImageView stripeView;
	int position = -1;
	final MessageCenterAdapter owner; 
	MessageViewHolder(MessageCenterAdapter owner)
	{
		this.owner = owner; 
	}
}
