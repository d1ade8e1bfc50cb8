/*
 * Maps SlideShow entities to the SLIDE_SHOW table through the greenDAO base class. Each member
 * relies on one column order: _id, ARTICLE_ID, CHANNEL_ID, IMAGE_URL, TITLE, URL. Bind indexes are
 * ordinal + 1 and cursor columns are offset + ordinal. The two int fields are written and read
 * without null handling, while the key and the three texts may be NULL.
 */
package com.evrotia.app.db;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * DAO for table SLIDE_SHOW.
 */
public class SlideShowDao extends AbstractDao<SlideShow, Long> {

    public static final String TABLENAME = "SLIDE_SHOW";

    /**
     * Properties of entity SlideShow.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * int.class here, unlike the Long key, pairs with the NOT NULL columns in createTable, so
         * these values are bound and read without a null check.
         */
        public final static Property ArticleId = new Property(1, int.class, "articleId", false, "ARTICLE_ID");
        public final static Property ChannelId = new Property(2, int.class, "channelId", false, "CHANNEL_ID");
        public final static Property ImageUrl = new Property(3, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property Title = new Property(4, String.class, "title", false, "TITLE");
        public final static Property Url = new Property(5, String.class, "url", false, "URL");
    };

    public SlideShowDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'SLIDE_SHOW' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'ARTICLE_ID' INTEGER NOT NULL ," + // 1: articleId
                "'CHANNEL_ID' INTEGER NOT NULL ," + // 2: channelId
                "'IMAGE_URL' TEXT," + // 3: imageUrl
                "'TITLE' TEXT," + // 4: title
                "'URL' TEXT);"); // 5: url
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SLIDE_SHOW'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SlideShow entity) {
        // Clearing first turns any skipped text field into NULL instead of a value left from the
        // previous entity on a reused statement.
        stmt.clearBindings();
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        // The ids are primitives, so they are always bound; an id of 0 is stored as 0, not NULL.
        stmt.bindLong(2, entity.getArticleId());
        stmt.bindLong(3, entity.getChannelId());
        // Texts go to parameters 4 to 6 in array order, so the array must list them in column
        // order: title at i = 1 binds index 5. A null text is skipped and stays NULL.
        String[] texts = {entity.getImageUrl(), entity.getTitle(), entity.getUrl()};
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) {
                stmt.bindString(i + 4, texts[i]);
            }
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SlideShow readEntity(Cursor cursor, int offset) {
        SlideShow entity = new SlideShow();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SlideShow entity, int offset) {
        entity.setId(readKey(cursor, offset));
        // There is no isNull check because the column is NOT NULL, so a stored row always has a
        // value here.
        entity.setArticleId(cursor.getInt(offset + 1));
        entity.setChannelId(cursor.getInt(offset + 2));
        // Each text column is checked with isNull first, so a stored NULL comes back as null
        // rather than a string.
        entity.setImageUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected Long updateKeyAfterInsert(SlideShow entity, long rowId) {
        // Copies the assigned row id into the entity so it carries its key after insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SlideShow entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
