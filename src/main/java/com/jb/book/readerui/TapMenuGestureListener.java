/*
 * Turns a single tap on TapMenu into onItemClick with the tapped label's position and the menu
 * type. Taps between labels, or with no listener set, report nothing.
 */
package com.jb.book.readerui;

import android.view.GestureDetector;
import android.view.MotionEvent;

class TapMenuGestureListener extends GestureDetector.SimpleOnGestureListener {
	
	final TapMenu menu;
	
	TapMenuGestureListener(TapMenu menu){
		this.menu = menu;
	}
	
	public boolean onSingleTapUp(MotionEvent e) {
		if (menu.mListener == null)
			return true;
		final int x = (int) e.getX();
		int id = menu.searchTapItem(x);
		if (id != -1)
			menu.mListener.onItemClick(((LabelItem) (TapMenu.mMenu.get(id)))
					.position, menu.mMenuType);

		return true;
	}
	
}
