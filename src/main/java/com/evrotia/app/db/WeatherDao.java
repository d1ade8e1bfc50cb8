/*
 * Maps Weather entities to the WEATHER table through the greenDAO base class. Members share one
 * column order: _id, CITY, DATE, INTRODUCTION, TEMPERATURE. Bind indexes are ordinal + 1 and
 * cursor columns are offset + ordinal. Every field may be NULL. The Date is kept as milliseconds
 * since the epoch, written with getTime and rebuilt with new Date.
 */
package com.evrotia.app.db;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

/**
 * DAO for table WEATHER.
 */
public class WeatherDao extends AbstractDao<Weather, Long> {

    public static final String TABLENAME = "WEATHER";

    /**
     * Properties of entity Weather.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property City = new Property(1, String.class, "city", false, "CITY");
        /**
         * The DATE column is INTEGER, not TEXT, because the value is stored as a millisecond
         * count.
         */
        public final static Property Date = new Property(2, Date.class, "date", false, "DATE");
        public final static Property Introduction = new Property(3, String.class, "introduction", false, "INTRODUCTION");
        public final static Property Temperature = new Property(4, String.class, "temperature", false, "TEMPERATURE");
    };

    public WeatherDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'WEATHER' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'CITY' TEXT," + // 1: city
                "'DATE' INTEGER," + // 2: date
                "'INTRODUCTION' TEXT," + // 3: introduction
                "'TEMPERATURE' TEXT);"); // 4: temperature
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'WEATHER'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Weather entity) {
        // Each field is bound only when non-null, so clearing first makes skipped fields NULL
        // instead of values from an earlier entity.
        stmt.clearBindings();
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        if (entity.getCity() != null) {
            stmt.bindString(2, entity.getCity());
        }
        if (entity.getDate() != null) {
            // getTime gives milliseconds since the epoch; a Date 1.5 seconds after the epoch binds
            // 1500.
            stmt.bindLong(3, entity.getDate().getTime());
        }
        if (entity.getIntroduction() != null) {
            stmt.bindString(4, entity.getIntroduction());
        }
        if (entity.getTemperature() != null) {
            stmt.bindString(5, entity.getTemperature());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Weather readEntity(Cursor cursor, int offset) {
        Weather entity = new Weather();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Weather entity, int offset) {
        entity.setId(readKey(cursor, offset));
        entity.setCity(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // new Date(ms) reverses the getTime in bindValues, so the time returns exact to the
        // millisecond; NULL gives a null Date, not the epoch.
        entity.setDate(cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)));
        entity.setIntroduction(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTemperature(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected Long updateKeyAfterInsert(Weather entity, long rowId) {
        // Copies the id SQLite assigned into the entity, so later updates and deletes find the
        // row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Weather entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
