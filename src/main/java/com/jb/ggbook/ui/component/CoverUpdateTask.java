/*
 * Runnable that, run on the UI thread, wraps a downloaded bitmap in a BitmapDrawable, makes it the
 * item's cover and asks the adapter to redraw its rows.
 */
package com.jb.ggbook.ui.component;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

class CoverUpdateTask implements Runnable
{
	final MessageCenterAdapter owner; 
	final Bitmap bitmap; 
	final MessageItem item; 
	CoverUpdateTask(MessageCenterAdapter owner, Bitmap bitmap, MessageItem item)
	{
		this.owner = owner; 
		this.bitmap = bitmap; 
		this.item = item; 
	}
	@Override
	public void run()
	{
		BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
		item.cover = bitmapDrawable; 
		owner.notifyDataSetChanged(); 
	}
}
