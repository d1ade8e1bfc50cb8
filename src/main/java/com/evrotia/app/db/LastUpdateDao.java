package com.evrotia.app.db;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

/** 
 * DAO for table LAST_UPDATE.
*/
public class LastUpdateDao extends AbstractDao<LastUpdate, Long> {

    public static final String TABLENAME = "LAST_UPDATE";

    /**
     * Properties of entity LastUpdate.
     */
    public static class Properties {
        /**
         * Ordinals 0 and 1 match the column order in createTable and the cursor offsets in
         * readEntity. Bind indexes are these ordinals plus one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Time = new Property(1, Date.class, "time", false, "TIME");
    };

    public LastUpdateDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'LAST_UPDATE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'TIME' INTEGER);"); // 1: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LAST_UPDATE'";
        db.execSQL(sql);
    }

    /** Binds the entity's columns to the statement. */
    protected void bindValues(SQLiteStatement stmt, LastUpdate entity) {
        // The statement may be reused for several entities. A null field skips its bind, so
        // without clearing, that column would keep the previous entity's value instead of becoming
        // NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves the key NULL, and SQLite then assigns a new row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Date time = entity.getTime();
        if (time != null) {
            // Stored as milliseconds since the epoch, for example new Date(1500) is stored as
            // 1500. readEntity rebuilds the same Date from that number.
            stmt.bindLong(2, time.getTime());
        }
    }

    /** Reads the key column at the given offset. */
    public Long readKey(Cursor cursor, int offset) {
        // offset lets callers read from a cursor whose entity columns do not start at 0. A NULL
        // key returns null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** Builds an entity from the columns at the given offset. */
    public LastUpdate readEntity(Cursor cursor, int offset) {
        LastUpdate entity = new LastUpdate( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)) // time
        );
        return entity;
    }
    
    /** Reads the columns at the given offset into an existing entity. */
    protected void readEntity(Cursor cursor, LastUpdate entity, int offset) {
        entity.setId(readKey(cursor, offset));
        entity.setTime(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
    }

    protected boolean isEntityUpdateable() {
        return true;
    }

    /** Stores the row id of a newly inserted entity as its key. */
    protected Long updateKeyAfterInsert(LastUpdate entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, so it is the SQLite row id, and the insert's rowId is
        // exactly the new key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** Returns the entity's key, or null for a null entity. */
    public Long getKey(LastUpdate entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

}
