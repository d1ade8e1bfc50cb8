/*
 * Sets up the SQLite schema for six entity DAOs at schema version 24 and hands out sessions over
 * one database. createAllTables and dropAllTables run each DAO's static DDL in a fixed order.
 * OpenHelper calls createAllTables when Android first creates the database file, and DevOpenHelper
 * drops every table and rebuilds on any version change, so stored rows are lost. The constructor
 * registers each DAO class so the base master builds a DaoConfig per class in daoConfigMap, which
 * newSession passes to DaoSession.
 */
package com.evrotia.app.db;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Master of DAO (schema version 24): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to SQLiteOpenHelper and to the base master; raising it makes Android call
     * onUpgrade on existing databases, which under DevOpenHelper wipes all data.
     */
    public static final int SCHEMA_VERSION = 24;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        NewsDao.createTable(db, ifNotExists);
        SlideShowDao.createTable(db, ifNotExists);
        LiveDao.createTable(db, ifNotExists);
        WeatherDao.createTable(db, ifNotExists);
        LastUpdateDao.createTable(db, ifNotExists);
        ReadItemDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        NewsDao.dropTable(db, ifExists);
        SlideShowDao.dropTable(db, ifExists);
        LiveDao.dropTable(db, ifExists);
        WeatherDao.dropTable(db, ifExists);
        LastUpdateDao.dropTable(db, ifExists);
        ReadItemDao.dropTable(db, ifExists);
    }
    
    /**
     * Abstract because SQLiteOpenHelper leaves onUpgrade abstract, so each subclass chooses how to
     * migrate.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is safe here because onCreate only runs on a database with no tables yet; a
            // plain CREATE TABLE fails if the table exists.
            createAllTables(db, false);
        }
    }
    
    /** Drops all tables on upgrade and creates them again. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists=true lets the drop succeed even when some table was never created in the
            // old schema.
            dropAllTables(db, true);
            // Rebuilding through onCreate makes upgraded tables match a fresh install.
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(NewsDao.class);
        registerDaoClass(SlideShowDao.class);
        registerDaoClass(LiveDao.class);
        registerDaoClass(WeatherDao.class);
        registerDaoClass(LastUpdateDao.class);
        registerDaoClass(ReadItemDao.class);
    }
    
    /** Opens a new session over this master's database and DAO configurations. */
    public DaoSession newSession() {
        // Session scope makes the session cache loaded entities by key, so repeated loads within
        // it return the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
