/*
 * Public-field record describing a book: its location, grouping, reading progress and display
 * state. Both short constructors delegate to the 18-argument one, which normalizes the file path.
 * RecordBase's kind is always 0 here.
 */
package com.jb.bookdb;

public class BookRecord extends RecordBase {
	public int id;
	public int type;
    public int groupId;
    public int bookType;
 
    public int pageCount;
    
    public String bookName;
    public String filePath;
    public String groupName;
    public String url;
    public int timeStr;
    public String summary;
    
    public int chapter;
    public int pageIndex;
    
    public float size;
    public boolean flagged;
    
    public int bookBagType;
    public int percent;
    public int  position;
    
    public float zoom;

	public BookRecord(String bookName, String filePath, int bookType, int pageCount, String summary, int flag)
	{
		// Passes a random 0 to 2 as percent, -1 as id and pageIndex, 1 as zoom, and flag, which
		// ends up in type.
		this(-1, 0, bookName, filePath, bookType, null, BookRecord.randomType(), null, 0, 0, 0, pageCount, summary, 0, -1, flag, 0, 1);
	}
	
    public BookRecord(int id, int groupId, String bookName, String filePath, int bookType, String groupName, 
    		int percent, String url, int timeStr, int bookBagType, float size, int pageCount, String summary, int chapter, int pageIndex, int flag, int position, float zoom) {
    	super((byte) 0);
    	
    	// These defaults are all overwritten below by the constructor arguments.
    	this.type = 0;
    	this.summary = null;
    	this.flagged = false;
    	this.position = 0;
    	this.zoom = 1;
    	
        this.id = id;
        this.groupId = groupId;
        this.bookName = bookName;
        // Rewrites a leading /mnt/sdcard to /sdcard, so /mnt/sdcard/books/a.txt becomes
        // /sdcard/books/a.txt. A null filePath throws NullPointerException here.
        this.filePath = filePath.replaceFirst("^/mnt/sdcard", "/sdcard") ;
        this.bookType = bookType;
        this.groupName = groupName;
        this.percent = percent;
        this.url = url;
        this.timeStr = timeStr;
        this.bookBagType = bookBagType;
        this.size = size;
        this.pageCount = pageCount;
        this.summary = summary;
        
        this.chapter = chapter; 
        this.pageIndex = pageIndex;
        // The flag argument is stored in type, not in flagged, which stays false.
        this.type = flag;
        this.position = position;
        this.zoom = zoom;
    }
    
    public BookRecord(String bookName, String filePath, int bookType) {
    	this(-1, 0, bookName, filePath, bookType, null, randomType(), null, 0, 0, 0, 0, null, 0, -1, 0, 0, 1);
    }
    
	/**
	 * Math.random() lies in [0,1), so the result is 0, 1 or 2.
	 */
	public static int randomType(){
		return (int)(Math.random() * 3);
	}
}
