/*
 * Holds one message row: id, title, time, link, cover URL and the cover shown. readState is -1
 * until set to 0 (unread) or 1 (read).
 */
package com.jb.ggbook.ui.component;

import android.graphics.drawable.Drawable;

class MessageItem  
{
	final MessageCenterAdapter owner; 
	public MessageItem(MessageCenterAdapter owner )
	{
		this.owner = owner; 
		cover = null;
		title = null;
		time = null;
		readState = -1;
		linkUrl = null;
		coverUrl = null; 
	}
	int itemId; 
	Drawable cover;    
	String title;
	String time;
	int readState;
	String linkUrl;
	String coverUrl; 
}
