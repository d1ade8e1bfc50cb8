/*
 * Width and height pair, both 0 until set; used as a request size in renderBitmap and as
 * placeholder content in PageItem.
 */
package com.jb.book.render.model;

public class PageSize {
	public int width;
	public int height;
	
	public PageSize() {
		
	}
}
