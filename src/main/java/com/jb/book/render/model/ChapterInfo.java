/*
 * Describes a link range read by PageItem. startOffset and endOffset bound the line start values,
 * pageCount and heightJ bound the columns, and heightK, extra and index are passed into each
 * TextLine.
 */
package com.jb.book.render.model;

public class ChapterInfo {
	public int flagH;
	public int flagI;
	public int heightJ;
	public int heightK;
	public int index;
	public String extra;
	
	public int endOffset;
	public int pageCount;
	public int startOffset;
	public String title;
	public String url;
	public float ratio;
	
	public ChapterInfo(int index, String title, String url, int offsetA,
			int offsetB, int pageCount, float ratio, int flagI, int flagH, int heightJ, int heightK, String extra) {
		this.index = index;
		this.title = title;
		this.url = url;
		this.startOffset = offsetA;
		this.endOffset = offsetB;
		this.pageCount = pageCount;
		this.ratio = ratio;
		// flagI and flagH are always set to -1; the constructor arguments with those names are not
		// stored.
		this.flagI = -1;
		this.flagH = -1;
		this.heightJ = heightJ;
		this.heightK = heightK;
		this.extra = extra;
	}
}
