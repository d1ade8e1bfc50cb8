/*
 * Maps Live entities to the LIVE table for greenDAO's AbstractDao, which calls these hooks for
 * insert, update, load and refresh. Each property's ordinal must equal its column position in
 * createTable, its bind index minus one in bindValues and its cursor offset in readEntity;
 * changing one without the others scrambles data. Dates travel as epoch milliseconds and Booleans
 * as 1 or 0 in INTEGER columns, and a null field is left unbound so it stores as NULL.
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
 * DAO for table LIVE.
*/
public class LiveDao extends AbstractDao<Live, Long> {

    /**
     * The DDL below repeats this literal, so a rename must change both.
     */
    public static final String TABLENAME = "LIVE";

    /**
     * Properties of entity Live.
     */
    public static class Properties {
        /**
         * The key column is named id, unlike _id in LAST_UPDATE; queries must use this name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Anchor = new Property(2, String.class, "anchor", false, "ANCHOR");
        /**
         * Date properties map to INTEGER columns holding milliseconds since the epoch.
         */
        public final static Property StartTime = new Property(3, Date.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(4, Date.class, "endTime", false, "END_TIME");
        public final static Property ImageUrl = new Property(5, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property TemplateId = new Property(6, Integer.class, "templateId", false, "TEMPLATE_ID");
        public final static Property HasAudio = new Property(7, Boolean.class, "hasAudio", false, "HAS_AUDIO");
        public final static Property Part = new Property(8, String.class, "part", false, "PART");
        public final static Property Teams = new Property(9, String.class, "teams", false, "TEAMS");
        public final static Property ShouldNote = new Property(10, Boolean.class, "shouldNote", false, "SHOULD_NOTE");
    };

    public LiveDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false the statement is a plain CREATE TABLE, which fails if LIVE
        // already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // id INTEGER PRIMARY KEY aliases SQLite's rowid, so inserting with a null id lets SQLite
        // assign one, which updateKeyAfterInsert copies back.
        db.execSQL("CREATE TABLE " + constraint + "'LIVE' (" + //
                "'id' INTEGER PRIMARY KEY ," + // 0: id
                "'TITLE' TEXT," + // 1: title
                "'ANCHOR' TEXT," + // 2: anchor
                "'START_TIME' INTEGER," + // 3: startTime
                "'END_TIME' INTEGER," + // 4: endTime
                "'IMAGE_URL' TEXT," + // 5: imageUrl
                "'TEMPLATE_ID' INTEGER," + // 6: templateId
                "'HAS_AUDIO' INTEGER," + // 7: hasAudio
                "'PART' TEXT," + // 8: part
                "'TEAMS' TEXT," + // 9: teams
                "'SHOULD_NOTE' INTEGER);"); // 10: shouldNote
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LIVE'";
        db.execSQL(sql);
    }

    /** Binds the entity's columns to the statement. */
    protected void bindValues(SQLiteStatement stmt, Live entity) {
        // Statements are reused across entities; clearing first makes each skipped null field bind
        // as NULL rather than keep the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // SQLite bind indexes start at 1, so each index is the property ordinal plus one.
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String anchor = entity.getAnchor();
        if (anchor != null) {
            stmt.bindString(3, anchor);
        }
 
        Date startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindLong(4, startTime.getTime());
        }
 
        Date endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindLong(5, endTime.getTime());
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(6, imageUrl);
        }
 
        Integer templateId = entity.getTemplateId();
        if (templateId != null) {
            // The Integer unboxes and widens to long for binding.
            stmt.bindLong(7, templateId);
        }
 
        Boolean hasAudio = entity.getHasAudio();
        if (hasAudio != null) {
            // true binds 1 and false binds 0.
            stmt.bindLong(8, hasAudio ? 1l: 0l);
        }
 
        String part = entity.getPart();
        if (part != null) {
            stmt.bindString(9, part);
        }
 
        String teams = entity.getTeams();
        if (teams != null) {
            stmt.bindString(10, teams);
        }
 
        Boolean shouldNote = entity.getShouldNote();
        if (shouldNote != null) {
            stmt.bindLong(11, shouldNote ? 1l: 0l);
        }
    }

    /** Reads the key column at the given offset. */
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, which is above 0 when other
        // tables' columns come first in a joined query.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** Builds an entity from the columns at the given offset. */
    public Live readEntity(Cursor cursor, int offset) {
        // Each column is tested for NULL first because reading NULL with getLong or getInt gives
        // 0, which would turn a missing value into 0 or the epoch. Booleans read with getShort
        // count any nonzero as true, so a stored 2 reads as true.
        Live entity = new Live( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // anchor
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // startTime
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // endTime
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // imageUrl
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // templateId
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // hasAudio
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // part
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // teams
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0 // shouldNote
        );
        return entity;
    }
    
    /** Reads the columns at the given offset into an existing entity. */
    protected void readEntity(Cursor cursor, Live entity, int offset) {
        // Live has setters only for id and shouldNote; its other fields are fixed at construction.
        entity.setId(readKey(cursor, offset));
        // Other columns in the row are ignored, so a refresh leaves title, times and the rest as
        // they were.
        entity.setShouldNote(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
    }

    /**
     * Returning true tells AbstractDao these entities can change after creation, so it writes the
     * new key back after insert.
     */
    protected boolean isEntityUpdateable() {
        return true;
    }

    /** Stores the row id of a newly inserted entity as its key. */
    protected Long updateKeyAfterInsert(Live entity, long rowId) {
        // rowId equals the id column because id aliases rowid; for example, inserting with a null
        // id into an empty table gives 1.
        entity.setId(rowId);
        return rowId;
    }
    
    /** Returns the entity's key, or null for a null entity. */
    public Long getKey(Live entity) {
        // A null entity yields null instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

}
