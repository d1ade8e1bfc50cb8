/*
 * Keeps saved users in the nicknames table, one row per nickname. A writable database is opened in
 * the constructor and held until close(). insert replaces any row with the same nickname, loadAll
 * fills a caller's list with the latest first, and clearAll empties the table and restarts ids.
 */
package com.evrotia.app.broadcastroom.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evrotia.app.broadcastroom.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;

public class NicknameStore {
  private NicknameDbHelper dbHelper;
  private SQLiteDatabase database;
  
  public NicknameStore(Context ctx) {
    dbHelper = new NicknameDbHelper(ctx);
    database = dbHelper.getWritableDatabase();
  }
  
  public void insert(UserInfo nickname) {
    database.beginTransaction();
    // Deleting first keeps nicknames unique and gives a re-saved user a new, higher _id. The
    // avatar is stored in the phone column.
    this.deleteByNickname(nickname);
    database.execSQL("INSERT INTO nicknames VALUES(null, ?, ?)",
        new Object[] { nickname.nickname, nickname.avatar });
    database.setTransactionSuccessful();
    database.endTransaction();
  }
  
  public void clearAll() {
    database.beginTransaction();
    database.execSQL("DELETE FROM nicknames");
    // Resets the AUTOINCREMENT counter so the next insert gets _id 1.
    database.execSQL("UPDATE sqlite_sequence SET seq=0 WHERE name='nicknames'");
    database.setTransactionSuccessful();
    database.endTransaction();
  }
  
  public void loadAll(ArrayList<UserInfo> nicks) {
    Cursor cursor = database.rawQuery("SELECT * FROM nicknames", null);
    // An empty table leaves the caller's list as it was; the list is cleared only when rows exist.
    if (cursor.getCount() == 0) {
      cursor.close();
      return;
    }
    
    if (cursor.moveToFirst()) {
      nicks.clear();
      do {
        UserInfo nickname = new UserInfo();
        nickname.userId = cursor.getInt(cursor
            .getColumnIndex("_id"));
        nickname.nickname = cursor.getString(cursor
            .getColumnIndex("nickname"));
        nickname.avatar = cursor.getString(cursor
            .getColumnIndex("phone"));
        nicks.add(nickname);
      } while (cursor.moveToNext());
     }
    // The query has no ORDER BY; reversing rows returned in _id order puts the latest insert
    // first.
    Collections.reverse(nicks);
    cursor.close();
  }
  
  public void deleteByNickname(UserInfo nickname) {
    database.beginTransaction();
    database.execSQL("DELETE FROM nicknames WHERE nickname=?",
        new Object[] { nickname.nickname });
    database.setTransactionSuccessful();
    database.endTransaction();
  }
  
  public void close() {
    database.close();
  }
}
