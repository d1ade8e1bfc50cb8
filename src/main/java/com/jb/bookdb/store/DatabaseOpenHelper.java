/*
 * Creates and upgrades the GGBOOK database at schema version 34, using the statements held by
 * DatabaseManager.
 */
package com.jb.bookdb.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jb.ggbook.ui.ReaderSettings;

class DatabaseOpenHelper extends SQLiteOpenHelper {

	final DatabaseManager manager;

	DatabaseOpenHelper(DatabaseManager manager, Context context) {
		// db_name
		super(context, "GGBOOK", null, 34);
		this.manager = manager;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Creates all ten tables; their order has no effect because no table references another.
		db.execSQL(this.manager.createBookBagListSql);
		db.execSQL(this.manager.createBookBagIndexSql);
		db.execSQL(this.manager.createBookMarkIndexSql);
		db.execSQL(this.manager.createBookMarkListSql);
		// lastreadlist
		db.execSQL(this.manager.createLastReadListSql);
		db.execSQL(this.manager.createServerUrlListSql);
		db.execSQL(this.manager.createUserInfoListSql);
		db.execSQL(this.manager.createTempUserInfoSql);
		db.execSQL(this.manager.createTempKaInfoSql);
		db.execSQL(this.manager.createImageSavedListSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change only sets the ReaderSettings flag and reruns the IF NOT EXISTS
		// creates, so new tables appear while existing ones keep their columns and rows.
		ReaderSettings.databaseUpgraded = true;
		onCreate(db);
	}

}
