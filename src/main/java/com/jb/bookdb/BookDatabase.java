/*
 * Runs SQLite statements and queries against one shared database handle opened from a file path. A
 * busy flag lets only one caller hold that handle at a time. openDatabase blocks until the flag is
 * clear, sets it, and opens the file if needed. The methods that take a path then run their
 * statement and call releaseLock, which clears the flag and wakes any waiters. insertReturningId,
 * queryFirstRow and queryRows take a handle directly and leave the flag alone. Most failures are
 * printed and turned into -1, null or false rather than thrown.
 */
package com.jb.bookdb;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class BookDatabase {

	/**
	 * Reopened by openDatabase only when it is null or closed, so while it stays open the filePath
	 * of later calls has no effect.
	 */
	private SQLiteDatabase database = null;
	
	/**
	 * True from openDatabase until releaseLock; read and written only under this object's monitor.
	 */
	private boolean busy = false;
	/**
	 * Set when a thread blocks in openDatabase, so releaseLock calls notifyAll only when a thread
	 * may be waiting.
	 */
	private boolean waiting = false;
	
	/**
	 * Runs insertString on the given handle, then reads last_insert_rowid(). The SELECT yields
	 * that value once per row of table, so only the first row is read. On any exception, including
	 * reading from an empty result, it returns -1.
	 */
	public int insertReturningId(SQLiteDatabase database, String insertString, String table)
	{
		int returnValue = -1;
		Cursor cursor = null;
        try
        {
        	database.execSQL(insertString);
        	cursor = queryFirstRow(database, "SELECT last_insert_rowid() FROM " + table);
            returnValue = cursor.getInt(0);
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
        finally
        {
        	closeCursor(cursor);
        }
        
        return returnValue;
	}
	
	/**
	 * Lock-taking variant: opens via openDatabase and binds args when they are non-null. It
	 * returns the new row id or -1, and releases the lock in finally so a failed insert cannot
	 * leave busy set.
	 */
	public int execInsertWithArgs(String filePath, String table, String insertString, Object[] args)
	{
		int returnValue = -1;
		
		SQLiteDatabase db = openDatabase(filePath);
		Cursor cursor = null;
		
        try
        {
        	if (null == args)
        	{
        		db.execSQL(insertString);
        	}
        	else
        	{
        		db.execSQL(insertString, args);
        	}
        	
        	cursor = queryFirstRow(db, "SELECT last_insert_rowid() FROM " + table);
            returnValue = cursor.getInt(0);
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
        finally
        {
        	closeCursor(cursor);
            releaseLock();
        }
		
		return returnValue;
	}
	
	/**
	 * The table argument carries the full SQL text. The cursor is moved to its first row and
	 * returned open, so the caller must close it.
	 */
	public Cursor queryFirstRow(SQLiteDatabase database, String table) {
		Cursor cursor = database.rawQuery(table, null);
		
		cursor.moveToFirst();
		return cursor;
	}
	
	/**
	 * Same argument order as SQLiteDatabase.query; returns null if the query throws, otherwise an
	 * open cursor at its first row.
	 */
	public Cursor queryRows(SQLiteDatabase database, String table, String[] columns,
            String selection, String[] selectionArgs, String groupBy, String having,
            String orderBy, String limit)
	{
		Cursor returnValue = null;
		
        try
        {
        	returnValue = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        	returnValue.moveToFirst();
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
        
        return returnValue;
	}
	
	/**
	 * Blocks until no other caller holds the database, marks it busy, and returns the shared
	 * handle. Every caller must later call releaseLock, or the next caller waits forever. If
	 * opening throws, the field keeps its old value, which may be null.
	 */
	public SQLiteDatabase openDatabase(String filePath)
	{
		synchronized (this)
		{
			// wait until the previous user has released the database
			while (busy)
			{
	    		try
	    		{
	    			waiting = true;
					// wait releases the monitor so releaseLock can enter; the while loop rechecks
					// busy after every wakeup or interruption.
					this.wait();
				}
	    		catch (InterruptedException e)
	    		{
					e.printStackTrace();
				}
	    	}
			
			busy = true;
			
	        if (null == database || !database.isOpen())
	        {
	        	try
	        	{
	        		database = SQLiteDatabase.openOrCreateDatabase(filePath, null);
	        	}
	        	catch (Exception e)
	        	{
	        		e.printStackTrace();
	        	}
	        }
		}
		
		return database;
	}
	
	public synchronized void releaseLock()
	{
		// notifyAll wakes every waiting thread; each rechecks busy once this method returns.
		if (waiting)
    	{
    		waiting = false;
    		synchronized(this)
    		{
    			notifyAll();
    		}
    	}
    	
    	busy = false;
	}

	public void closeCursor(Cursor cursor)
	{
		if (null != cursor && !cursor.isClosed())
    	{
			cursor.close();
    	}
	}
	
	/**
	 * Runs sql while holding the lock. BookStore.cacheEnabled ends true on success and false if
	 * execSQL throws, which also covers a null db.
	 */
	public void execSql(String filePath, String sql)
	{
		SQLiteDatabase db = openDatabase(filePath);
		BookStore.cacheEnabled = true;
        
        try
        {
        	db.execSQL(sql);
        }
        catch (Exception e)
        {
        	BookStore.cacheEnabled = false;
    		e.printStackTrace();
        }
        
        releaseLock();
	}
	
	/**
	 * Looks for a sqlite_master row of type 'table' with this name. Both branches release the
	 * lock, and a failed query counts as not existing.
	 */
	public boolean tableExists(String filePath, String tableName)
	{
		SQLiteDatabase db = openDatabase(filePath);
		
		Cursor cursor = queryRows(db, "sqlite_master", null, "(name = ? and type = 'table')", new String[]{String.valueOf(tableName)}, null, null, null, null);
		boolean exists = false;
		
		if (cursor == null)
		{
			releaseLock();
		
			exists = false;
		}
		else
		{
			int result = cursor.getCount();
			
			closeCursor(cursor);
			releaseLock();
			
			exists = (result > 0);
		}
		
		
		return exists;
	}
}
