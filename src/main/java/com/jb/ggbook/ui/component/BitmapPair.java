/*
 * Groups two bitmaps with a width and height; the constructor sets only the bitmaps, leaving flag,
 * width and height at 0.
 */
package com.jb.ggbook.ui.component;

import android.graphics.Bitmap;

class BitmapPair{
	int flag = 0;

		public Bitmap first;
		
		public Bitmap second;
		
		public int width;
		
		public int height;
		
		BitmapPair(Bitmap first, Bitmap second){
			this.first = first;
			this.second = second;
		}
	}
