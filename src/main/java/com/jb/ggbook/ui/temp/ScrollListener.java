/*
 * Receives scroll positions and item selections from a scrolling list.
 */
package com.jb.ggbook.ui.temp;

public interface ScrollListener
{
	public void onScroll(int position);
	
	public void onSelected(int pos);
}
