/*
 * Maps News entities to rows of the NEWS table for greenDAO. createTable builds the schema,
 * bindValues writes an entity into an insert or update statement, and the readEntity methods
 * rebuild an entity from a cursor row. All three depend on one column layout: CHANNEL_ID,
 * ARTICLE_ID and _id; then the twelve TEXT_COLUMNS with LIST_ID placed after URL; then SPECIAL_ID,
 * TIME and ALLOW_COMMENT, nineteen columns in all. Reordering TEXT_COLUMNS, texts() or the
 * Properties alone breaks the index arithmetic in the other places.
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
 * DAO for table NEWS. Columns follow the order of the full News constructor.
 */
public class NewsDao extends AbstractDao<News, Long> {

    public static final String TABLENAME = "NEWS";

    /**
     * Properties of entity News.
     */
    public static class Properties {
        /**
         * The first number is the column's zero-based cursor index and follows the createTable
         * order.
         */
        public final static Property ChannelId = new Property(0, int.class, "channelId", false, "CHANNEL_ID");
        public final static Property ArticleId = new Property(1, int.class, "articleId", false, "ARTICLE_ID");
        /**
         * The only key column; as an INTEGER PRIMARY KEY, _id is SQLite's rowid.
         */
        public final static Property Id = new Property(2, Long.class, "id", true, "_id");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property ImageUrl = new Property(4, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property Url = new Property(5, String.class, "url", false, "URL");
        public final static Property ListId = new Property(6, int.class, "listId", false, "LIST_ID");
        public final static Property SubTitle = new Property(7, String.class, "subTitle", false, "SUB_TITLE");
        public final static Property Introduction = new Property(8, String.class, "introduction", false, "INTRODUCTION");
        public final static Property FirstPageContent = new Property(9, String.class, "firstPageContent", false, "FIRST_PAGE_CONTENT");
        public final static Property HttpRelativePath = new Property(10, String.class, "httpRelativePath", false, "HTTP_RELATIVE_PATH");
        public final static Property CommentUrl = new Property(11, String.class, "commentUrl", false, "COMMENT_URL");
        public final static Property RestContent = new Property(12, String.class, "restContent", false, "REST_CONTENT");
        public final static Property VideoUrl = new Property(13, String.class, "videoUrl", false, "VIDEO_URL");
        public final static Property Source = new Property(14, String.class, "source", false, "SOURCE");
        public final static Property ShareUrl = new Property(15, String.class, "shareUrl", false, "SHARE_URL");
        public final static Property SpecialId = new Property(16, Integer.class, "specialId", false, "SPECIAL_ID");
        public final static Property Time = new Property(17, Date.class, "time", false, "TIME");
        public final static Property AllowComment = new Property(18, Boolean.class, "allowComment", false, "ALLOW_COMMENT");
    };

    /**
     * Listed in the same order as texts() and the readEntity slots t[0] to t[11].
     */
    private static final String[] TEXT_COLUMNS = {"TITLE", "IMAGE_URL", "URL", "SUB_TITLE", "INTRODUCTION",
            "FIRST_PAGE_CONTENT", "HTTP_RELATIVE_PATH", "COMMENT_URL", "REST_CONTENT", "VIDEO_URL", "SOURCE", "SHARE_URL"};

    public NewsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        StringBuilder sql = new StringBuilder("CREATE TABLE " + constraint + "'NEWS' ('CHANNEL_ID' INTEGER NOT NULL ,"
                + "'ARTICLE_ID' INTEGER NOT NULL ,'_id' INTEGER PRIMARY KEY ,");
        for (int i = 0; i < TEXT_COLUMNS.length; i++) {
            // At i == 2 (URL), LIST_ID is appended, so it lands at cursor index 6, between URL and
            // SUB_TITLE.
            sql.append("'").append(TEXT_COLUMNS[i]).append(i == 2 ? "' TEXT,'LIST_ID' INTEGER NOT NULL ," : "' TEXT,");
        }
        // TIME holds milliseconds and ALLOW_COMMENT holds 1 or 0; like the text columns, these
        // three may be NULL.
        db.execSQL(sql.append("'SPECIAL_ID' INTEGER,'TIME' INTEGER,'ALLOW_COMMENT' INTEGER);").toString());
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NEWS'");
    }

    /**
     * Indexes 0 to 11 here line up with TEXT_COLUMNS.
     */
    private static String[] texts(News entity) {
        return new String[] {entity.getTitle(), entity.getImageUrl(), entity.getUrl(), entity.getSubTitle(),
                entity.getIntroduction(), entity.getFirstPageContent(), entity.getHttpRelativePath(),
                entity.getCommentUrl(), entity.getRestContent(), entity.getVideoUrl(), entity.getSource(),
                entity.getShareUrl()};
    }

    /** Binds the entity's columns to the statement; a null field leaves its column NULL. */
    @Override
    protected void bindValues(SQLiteStatement stmt, News entity) {
        // Null fields skip their bind, so clearing first keeps an earlier entity's values off a
        // reused statement.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getChannelId());
        stmt.bindLong(2, entity.getArticleId());
        // A null id binds NULL, letting SQLite choose the rowid, which updateKeyAfterInsert then
        // stores in the entity.
        if (entity.getId() != null) {
            stmt.bindLong(3, entity.getId());
        }
        String[] texts = texts(entity);
        for (int i = 0; i < texts.length; i++) {
            // Text columns sit at indexes 4 to 6 and, after LIST_ID at 7, at 8 to 16.
            if (texts[i] != null) {
                // Bind indexes are 1-based: title (i 0) goes to 4, subTitle (i 3) to 8 and
                // shareUrl (i 11) to 16.
                stmt.bindString(i < 3 ? i + 4 : i + 5, texts[i]);
            }
        }
        stmt.bindLong(7, entity.getListId());
        if (entity.getSpecialId() != null) {
            stmt.bindLong(17, entity.getSpecialId());
        }
        if (entity.getTime() != null) {
            stmt.bindLong(18, entity.getTime().getTime());
        }
        if (entity.getAllowComment() != null) {
            stmt.bindLong(19, entity.getAllowComment() ? 1l : 0l);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Cursor index offset + 2 is _id; offset shifts every column when the entity's columns do
        // not start at 0.
        return cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2);
    }

    @Override
    public News readEntity(Cursor cursor, int offset) {
        // Starts from an empty News; the overload below sets every field from the row.
        News entity = new News();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, News entity, int offset) {
        String[] t = new String[TEXT_COLUMNS.length];
        for (int i = 0; i < t.length; i++) {
            // Cursor indexes run one below the bind indexes: i 0 reads 3, i 3 reads 7 and i 11
            // reads 15.
            int column = offset + (i < 3 ? i + 3 : i + 4);
            t[i] = cursor.isNull(column) ? null : cursor.getString(column);
        }
        entity.setChannelId(cursor.getInt(offset + 0));
        entity.setArticleId(cursor.getInt(offset + 1));
        entity.setId(readKey(cursor, offset));
        entity.setTitle(t[0]);
        entity.setImageUrl(t[1]);
        entity.setUrl(t[2]);
        // LIST_ID sits at index 6, between the URL and SUB_TITLE text slots.
        entity.setListId(cursor.getInt(offset + 6));
        entity.setSubTitle(t[3]);
        entity.setIntroduction(t[4]);
        entity.setFirstPageContent(t[5]);
        entity.setHttpRelativePath(t[6]);
        entity.setCommentUrl(t[7]);
        entity.setRestContent(t[8]);
        entity.setVideoUrl(t[9]);
        entity.setSource(t[10]);
        entity.setShareUrl(t[11]);
        entity.setSpecialId(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        // Turns the stored milliseconds back into a Date, as bindValues wrote them.
        entity.setTime(cursor.isNull(offset + 17) ? null : new Date(cursor.getLong(offset + 17)));
        // Any nonzero stored value reads as true.
        entity.setAllowComment(cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0);
    }

    @Override
    protected Long updateKeyAfterInsert(News entity, long rowId) {
        // Writes the new rowid into the entity so that later updates target the same row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(News entity) {
        // A null entity, or one not yet inserted, yields a null key.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
