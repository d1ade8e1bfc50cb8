/*
 * Mutable holder of one theme's look, keyed by the styleId given at construction. It holds ARGB
 * color ints, padding, border settings, and an optional background drawable or image path.
 */
package com.jb.book.readerui;

import android.graphics.drawable.Drawable;

public class ThemeStyle {
	public int styleId;

	public boolean showBorder = false;

	public String label = "";
	public String description = "";

	public String imagePath = null;

	public Drawable background = null;
	public int paddingLeft;
	public int paddingTop;
	public int textColor = 0xff4e4644;
	public int selectedTextColor = 0xff4e4644;
	public int overlayColor = 0xc8d1dde0;
	public int borderColor = 0xffc9d7da;

	public int dividerColor = 0x96242427;

	public int borderWidth = 0;

	public ThemeStyle(int id) {
		styleId = id;
	}
}
