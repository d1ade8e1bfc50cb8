/*
 * Maps ReadItem entities to rows of the READ_ITEM table for the greenDAO base class, which builds
 * its SQL from the Properties list. Column order is the contract every method shares: ordinal 0 is
 * the _id key, 1 is CHANNEL_ID and 2 is ARTICLE_ID. bindValues uses ordinal + 1 as the SQLite bind
 * index, and the readers use offset + ordinal as the cursor column. After an insert, the base
 * class passes the new row id to updateKeyAfterInsert.
 */
package com.evrotia.app.db;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * DAO for table READ_ITEM: the articles the user has opened.
 */
public class ReadItemDao extends AbstractDao<ReadItem, Long> {

    public static final String TABLENAME = "READ_ITEM";

    /**
     * Properties of entity ReadItem.
     */
    public static class Properties {
        /**
         * The ordinals must match the column order in createTable and the indexes in bindValues
         * and readEntity; the boxed types let each column hold NULL.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ChannelId = new Property(1, Integer.class, "channelId", false, "CHANNEL_ID");
        public final static Property ArticleId = new Property(2, Integer.class, "articleId", false, "ARTICLE_ID");
    };

    public ReadItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the SQL reads CREATE TABLE IF NOT EXISTS 'READ_ITEM' ..., so
        // running it on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'READ_ITEM' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'CHANNEL_ID' INTEGER," + // 1: channelId
                "'ARTICLE_ID' INTEGER);"); // 2: articleId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'READ_ITEM'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ReadItem entity) {
        // A null field skips its bind, so clearing first makes it NULL rather than leaving a value
        // bound from an earlier entity on the same statement.
        stmt.clearBindings();
        // A null id leaves parameter 1 NULL, so SQLite picks the INTEGER PRIMARY KEY value itself.
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        if (entity.getChannelId() != null) {
            stmt.bindLong(2, entity.getChannelId());
        }
        if (entity.getArticleId() != null) {
            stmt.bindLong(3, entity.getArticleId());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's slice of the row; a NULL there gives a null
        // key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ReadItem readEntity(Cursor cursor, int offset) {
        ReadItem entity = new ReadItem();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ReadItem entity, int offset) {
        entity.setId(readKey(cursor, offset));
        // isNull is checked first because getInt on NULL returns 0, which would make a missing
        // channel look like channel 0.
        entity.setChannelId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setArticleId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(ReadItem entity, long rowId) {
        // Stores the id SQLite assigned, so the entity carries its key after insert and later
        // updates or deletes find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ReadItem entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
