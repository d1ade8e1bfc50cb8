/*
 * Receives label taps from TapMenu along with the menu type.
 */
package com.jb.book.readerui;

public interface TapMenuListener {
	void onItemClick(int position, int type);
	void onItemTextChanged(int position, String text);
}
