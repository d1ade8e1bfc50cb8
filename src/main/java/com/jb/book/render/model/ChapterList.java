/*
 * Holds a renderer's chapter list, which stays null until assigned.
 */
package com.jb.book.render.model;

import java.util.List;

public class ChapterList {
	public List chapters;
	
	public ChapterList() {
		
	}
}
