/*
 * Process-wide holder of the GGBOOK SQLite database and of the CREATE TABLE statements its helper
 * runs. getInstance builds the single manager on first use and keeps the first Context it is
 * given. open must run before the public database field is usable. Every statement uses IF NOT
 * EXISTS, so running them again leaves existing tables and their rows untouched.
 */
package com.jb.bookdb.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseManager {

	/**
	 * The last-read, bookmark and book-bag tables share the same nine leading columns, which
	 * ImageCache reads by position; only the last type column's name differs.
	 */
	String createLastReadListSql = "CREATE TABLE IF NOT EXISTS  LastReadListV6 (GroupName  varchar(255),BookType Integer,BookName varchar(100),Percent varchar(10),"
	        + "OtherInfo1 varchar(100),"
	        + "OtherInfo2 varchar(100),"
	        + "FilePath varchar(255) ,URL varchar(20),TimeStr varchar(30),LastReadType Integer)";
	
	String createBookMarkListSql = "CREATE TABLE IF NOT EXISTS  BookMarkListV6 (GroupName  varchar(255),BookType Integer,BookName varchar(100),Percent varchar(10),"
	        + "OtherInfo1 varchar(100),"
	        + "OtherInfo2 varchar(100),"
	        + "FilePath varchar(255) ,URL varchar(20),TimeStr varchar(30),BookMarkType Integer)";

	String createBookMarkIndexSql = "CREATE TABLE IF NOT EXISTS  BookMarkIndexV6 (BookName varchar(255),FilePath varchar(255),BookMarkType Integer)";

	String createServerUrlListSql = "CREATE TABLE IF NOT EXISTS  ServerUrlListV6 (ServerUrl  varchar(20))";

	String createUserInfoListSql = "CREATE TABLE IF NOT EXISTS  UserInfoListV6 (UserId  varchar(20),UserPW  varchar(20),rememberPW  varchar(20))";

	/**
	 * Column order matters: ImageCache reads FilePath at index 3.
	 */
	String createImageSavedListSql = "CREATE TABLE IF NOT EXISTS  ImageSavedListV6 (Id  varchar(20),LastReadTime  varchar(20),Type  varchar(20),FilePath  varchar(20),SaveTime  varchar(20))";

	String createBookBagListSql = "CREATE TABLE IF NOT EXISTS  BookBagListV6 (GroupName  varchar(255),BookType Integer,BookName varchar(100),Percent varchar(10),"
	        + "OtherInfo1 varchar(100),"
	        + "OtherInfo2 varchar(100),"
	        + "FilePath varchar(255) ,URL varchar(20),TimeStr varchar(30),BookBagType Integer)";

	String createBookBagIndexSql = "CREATE TABLE IF NOT EXISTS  BookBagIndexV6 (BookBagName varchar(255),BookBagType Integer)";

	String createTempUserInfoSql = "CREATE TABLE IF NOT EXISTS  tempUserInfo (UserId  varchar(20),UserPW  varchar(20),SID  varchar(100))";
	
	String createTempKaInfoSql = "CREATE TABLE IF NOT EXISTS tempKAInfo (ka  varchar(80))";
	
	public SQLiteDatabase database;
	private DatabaseOpenHelper helper;
	private Context context;
	private static DatabaseManager instance;

	/**
	 * Later calls ignore their context and return the first instance.
	 */
	public static DatabaseManager getInstance(Context context) {
		if (null == instance) {
			instance = new DatabaseManager(context);
		}
		return instance;
	}

	private DatabaseManager(Context ctx) {
		this.context = ctx;
		this.helper = new DatabaseOpenHelper(this, context);
		instance = this;
	}

	/**
	 * 打开数据库
	 */
	public DatabaseManager open() {
		// getWritableDatabase creates or upgrades the file through DatabaseOpenHelper; open
		// returns this so calls can chain.
		try {
			this.database = helper.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
			// the database file cannot be opened: delete it and create it again
			context.getDatabasePath("GGBOOK").delete();
			this.helper = new DatabaseOpenHelper(this, context);
			// Runs on the recreated file with a fresh helper; if this second attempt throws, the
			// exception reaches the caller.
			this.database = this.helper.getWritableDatabase();
		}
		return this;
	}

}
