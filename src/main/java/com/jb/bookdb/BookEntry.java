/*
 * Value holding one book's name, type, current page, page count and file path; it has getters
 * only, so the fields are fixed after construction.
 */
package com.jb.bookdb;

public class BookEntry {
	
	private int id;
	private String name; 
	private int type;
	private int page;
	private int pageCount;
	private String filePath;
	
	public BookEntry(int id, String name, int type, int page, int pageCount, String filePath) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.page = page;
		this.pageCount = pageCount;
		this.filePath = filePath;
	}
	
	/**
	 * For entries without an id: id keeps its default of 0, and no getter reads it.
	 */
	public BookEntry(String name, int type, int page, int pageCount, String filePath) {
		this.name = name;
		this.type = type;
		this.page = page;
		this.pageCount = pageCount;
		this.filePath = filePath;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public int getPage() {
		return page;
	}

	public int getPageCount() {
		return pageCount;
	}

	public String getFilePath() {
		return filePath;
	}
}
