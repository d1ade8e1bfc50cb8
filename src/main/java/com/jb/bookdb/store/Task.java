package com.jb.bookdb.store;

/**
 * One reading task of the older standalone reader: the book's address (sid), its path and name,
 * the chapter titles and the percent read.
 */
public class Task {
	public String sid;
	public String path;
	public String name;
	public String title;
	public String readingTitle;
	public String percent;
}
