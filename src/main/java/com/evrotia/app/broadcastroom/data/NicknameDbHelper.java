/*
 * Opens the "userinfos" database at version 1 and creates the nicknames table on first use. The
 * AUTOINCREMENT id makes SQLite track the last id in sqlite_sequence, which NicknameStore.clearAll
 * resets.
 */
package com.evrotia.app.broadcastroom.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NicknameDbHelper extends SQLiteOpenHelper {

	public NicknameDbHelper(Context context) {
		super(context, "userinfos", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS nicknames "
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "nickname VARCHAR NOT NULL, "
				+ "phone VARCHAR )");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
