/*
 * Stores a reader's library in one SQLite database: books with their reading position, bookmarks,
 * highlight labels, a last-read log, downloaded network books, search hot words and an order list.
 * A lazily created shared instance builds any missing tables and triggers in its constructor.
 * Methods then build SQL text and run it through the static BookDatabase helper. String values are
 * escaped by doubling single quotes and blanking NUL characters. Network books are stored under a
 * "ggbooknet/" path prefix, which the book readers strip off again. Methods that open the database
 * themselves call releaseLock before returning.
 */
package com.jb.bookdb;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jb.book.render.model.BookPosition;
import com.jb.book.render.model.ChapterInfo;
import com.jb.book.render.model.RenderPage;
import com.jb.book.render.model.RenderStyle;
import com.jb.bookdb.store.ImageCache;
import com.jb.ggbook.settings.SettingsStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the schema and every query on it. Callers normally reach it through getInstance, so the
 * constructor's table checks run once per process unless the class is constructed directly.
 */
public class BookStore
{
    /**
     * Shared instance filled in by getInstance on first use; null until then.
     */
    public static BookStore instance;
    
    /**
     * Static helper that runs the SQL and manages the open database and its lock. Each constructor
     * call replaces it, so all instances share whichever helper was created last.
     */
    private static BookDatabase dbHelper;
    
    /**
     * File name passed to every helper call, so all tables live in this one database file.
     */
    public static String dbName = "ggbook_mini.db";
    
    public static boolean cacheEnabled = true;
    
    private String createDlNetBookSql = "CREATE TABLE IF NOT EXISTS dl_net_book ( book_id INT PRIMARY KEY, status INT,current_chapter INT,update_time DATETIME,book_name TEXT,img_url TEXT,all_chapter INT,other_info1 TEXT,other_info2 TEXT)";
    
    private String createSrchHwSql = "CREATE TABLE IF NOT EXISTS srch_hw ( id INT PRIMARY KEY, name TEXT,type INT,hot INT,code INT" + ",py TEXT)";
    
    private String createOrderListSql = "CREATE TABLE IF NOT EXISTS order_list ( oid INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT,status INTEGER)";
    
    private ArrayList pendingBooks = new ArrayList();
    
    private ArrayList pendingLabels = new ArrayList();
    
    /**
     * Creates any table that tableExists reports as missing, so the constructor can run on an
     * existing database without touching its data.
     */
    public BookStore()
    {
        dbHelper = new BookDatabase();
        
        // bk_path carries a UNIQUE constraint, so a second insert with the same path fails.
        // upsertBook relies on this to fall back to a timestamp update. Column order here fixes
        // the numeric cursor indices used by the SELECT * readers below.
        if (!dbHelper.tableExists(dbName, "books"))
        {
            // add unique identifier 'bk_path'
            
            dbHelper.execSql(dbName, "CREATE TABLE [books] (" + "[bk_id] INTEGER PRIMARY KEY AUTOINCREMENT"
                    + ", [bc_id] INTEGER" + ", [bk_name] TEXT" + ", [bk_path] TEXT NOT NULL CONSTRAINT [bk_path_unique] UNIQUE"
                    + ", [bk_type] INT" + ", [cover_path] INT" + ", [rd_time] DATETIME" + ", [rd_text] TEXT" + ", [rd_chapterId] INT"
                    + ", [rd_charIndex] INT" + ", [rd_progress] REAL" + ",[name_order] INT" + ",[pinyin] TEXT" + ",[coverLoadState] INT"
                    + ", [rd_segmentId] INT" + ", [bk_kind] INT " + ",[exist_bm] INT" + ", [zoom] REAL)" + " ");
        }
        // One row per book read, keyed by lr_bk_id. updateLastRead keeps at most one row per book
        // by updating an existing row instead of inserting a new one.
        if (!dbHelper.tableExists(dbName, "lastreads"))
        {
            
            dbHelper.execSql(dbName, "CREATE TABLE lastreads"
                    + "(lr_id INTEGER PRIMARY KEY AUTOINCREMENT, lr_time DATETIME, lr_bk_id INTEGER NOT NULL " + ",FOREIGN KEY ("
                    + "lr_bk_id) REFERENCES [books] ([bk_id])" + ");");
        }
        // The triggers are created together with the bookmarks table, so they exist exactly when
        // that table was created by this code.
        if (!dbHelper.tableExists(dbName, "bookmarks"))
        {
            dbHelper.execSql(dbName, "CREATE TABLE [bookmarks] ([bm_id] INTEGER PRIMARY KEY AUTOINCREMENT, [bk_id] INTEGER NOT NULL, "
                    + "[estab_time] DATETIME, [rd_text] TEXT, [rd_chapterId] INT, [rd_charIndex] INT, [rd_progress] REAL, [rd_segmentId] INT)");
            // Deleting a book first deletes its bookmarks, so deleteBook and deleteBooksByPath
            // need no separate bookmark cleanup.
            dbHelper.execSql(dbName, "CREATE TRIGGER FK_books_bk_id_Delete BEFORE DELETE ON books FOR EACH ROW BEGIN "
                    + "  DELETE FROM bookmarks WHERE bk_id=OLD.bk_id; END;");
            // RAISE(ROLLBACK) aborts the insert, and its transaction, when bk_id has no matching
            // books row. This makes insertBookmark fail for an unknown book id.
            dbHelper.execSql(dbName, "CREATE TRIGGER FK_bookmarks_bk_id_Insert BEFORE Insert ON bookmarks FOR EACH ROW BEGIN "
                    + "  SELECT RAISE(ROLLBACK,'No this bk_id in books table') "
                    + "  WHERE (SELECT bk_id FROM books WHERE bk_id = NEW.bk_id) IS NULL; END");
            dbHelper.execSql(dbName, "CREATE TRIGGER FK_bookmarks_bk_id_Update BEFORE Update ON bookmarks FOR EACH ROW BEGIN "
                    + "  SELECT RAISE(ROLLBACK,'No this bk_id in books table') "
                    + "  WHERE (SELECT bk_id FROM books WHERE bk_id = NEW.bk_id) IS NULL; END");
        }
        // Labels hold a highlighted range (start and end chapter, segment and index) plus a colour
        // and note text. They get the same cascade-delete and existence-check triggers as
        // bookmarks.
        if (!dbHelper.tableExists(dbName, "labels"))
        {
            dbHelper.execSql(dbName, "CREATE TABLE [labels] ([bm_id] INTEGER PRIMARY KEY AUTOINCREMENT, [bk_id] INTEGER NOT NULL, "
                    + "[estab_time] DATETIME, [rd_text] TEXT, [rd_chapterId] INT, [rd_endChapterId] INT, [rd_charIndex] INT, "
                    + "[rd_progress] REAL, [rd_segmentId] INT, [rd_endSegmentId] INT, [rd_endIndex] INT, [rd_color] INT, [rd_label] TEXT)");
            dbHelper.execSql(dbName, "CREATE TRIGGER FK_books_bk_id_Delete2 BEFORE DELETE ON books FOR EACH ROW BEGIN "
                    + "  DELETE FROM labels WHERE bk_id=OLD.bk_id; END;");
            dbHelper.execSql(dbName, "CREATE TRIGGER FK_labels_bk_id_Insert BEFORE Insert ON labels FOR EACH ROW BEGIN "
                    + "  SELECT RAISE(ROLLBACK,'No this bk_id in books table') "
                    + "  WHERE (SELECT bk_id FROM books WHERE bk_id = NEW.bk_id) IS NULL; END");
            dbHelper.execSql(dbName, "CREATE TRIGGER FK_labels_bk_id_Update BEFORE Update ON labels FOR EACH ROW BEGIN "
                    + "  SELECT RAISE(ROLLBACK,'No this bk_id in books table') "
                    + "  WHERE (SELECT bk_id FROM books WHERE bk_id = NEW.bk_id) IS NULL; END");
        }
        if (!dbHelper.tableExists(dbName, "labels"))
        {
            dbHelper.execSql(dbName, "CREATE TABLE [labels] ([bm_id] INTEGER PRIMARY KEY AUTOINCREMENT, [bk_id] INTEGER NOT NULL, "
                    + "[estab_time] DATETIME, [rd_text] TEXT, [rd_chapterId] INT, [rd_endChapterId] INT, [rd_charIndex] INT, "
                    + "[rd_progress] REAL, [rd_segmentId] INT, [rd_endSegmentId] INT, [rd_endIndex] INT, [rd_color] INT, [rd_label] TEXT)");
            dbHelper.execSql(dbName, "CREATE TRIGGER FK_books_bk_id_Delete2 BEFORE DELETE ON books FOR EACH ROW BEGIN "
                    + "  DELETE FROM labels WHERE bk_id=OLD.bk_id; END;");
            dbHelper.execSql(dbName, "CREATE TRIGGER FK_labels_bk_id_Insert BEFORE Insert ON labels FOR EACH ROW BEGIN "
                    + "  SELECT RAISE(ROLLBACK,'No this bk_id in books table') "
                    + "  WHERE (SELECT bk_id FROM books WHERE bk_id = NEW.bk_id) IS NULL; END");
            dbHelper.execSql(dbName, "CREATE TRIGGER FK_labels_bk_id_Update BEFORE Update ON labels FOR EACH ROW BEGIN "
                    + "  SELECT RAISE(ROLLBACK,'No this bk_id in books table') "
                    + "  WHERE (SELECT bk_id FROM books WHERE bk_id = NEW.bk_id) IS NULL; END");
        }
        // The remaining tables use CREATE TABLE IF NOT EXISTS statements from the fields above, so
        // the existence check and the statement agree.
        if (!dbHelper.tableExists(dbName, "dl_net_book"))
        {
            dbHelper.execSql(dbName, createDlNetBookSql);
        }
        if (!dbHelper.tableExists(dbName, "srch_hw"))
        {
            dbHelper.execSql(dbName, createSrchHwSql);
        }
        if (!dbHelper.tableExists(dbName, "order_list"))
        {
            dbHelper.execSql(dbName, createOrderListSql);
        }
        
    }
    
    /**
     * Builds one literal INSERT for a BookRecord and returns the id reported by insertReturningId.
     * The caller supplies an already opened database, so it can batch inserts inside its own
     * transaction. Field-to-column mapping, in order: groupId to bc_id, bookName to bk_name,
     * filePath to bk_path, bookType to bk_type, percent to cover_path, url to rd_text, timeStr to
     * rd_chapterId, bookBagType to rd_charIndex, size to rd_progress, pageCount to name_order,
     * summary to pinyin, chapter to coverLoadState, type to bk_kind, position to exist_bm and
     * pageIndex to rd_segmentId.
     */
    private int insertBook(SQLiteDatabase database, BookRecord book)
    {
        StringBuffer sql = new StringBuffer();
        
        // INSERT INTO Table(Field1, Field2) VALUES(Value1, Value2)
        sql.append("INSERT INTO ");
        sql.append("books");
        sql.append("(");
        sql.append("bk_id,");
        sql.append("bc_id,");
        sql.append("bk_name,");
        sql.append("bk_path,");
        sql.append("bk_type,");
        sql.append("cover_path,");
        sql.append("rd_time,");
        sql.append("rd_text,");
        sql.append("rd_chapterId,");
        sql.append("rd_charIndex,");
        sql.append("rd_progress,");
        sql.append("name_order,");
        sql.append("pinyin,");
        sql.append("coverLoadState,");
        sql.append("bk_kind,");
        sql.append("exist_bm,");
        sql.append("rd_segmentId)");
        // A null bk_id lets AUTOINCREMENT assign the next key.
        sql.append(" VALUES(null,");
        sql.append(book.groupId + "");
        sql.append(",'");
        // Quotes are doubled so the value stays inside its SQL string literal: a name of Tom's
        // becomes 'Tom''s'.
        sql.append(book.bookName.replace("'", "''").replace((char)0, ' '));
        sql.append("','");
        sql.append(book.filePath.replace("'", "''").replace((char)0, ' '));
        sql.append("',");
        sql.append(book.bookType);
        sql.append(",");
        sql.append(book.percent);
        // rd_time is set by SQLite at insert time, not taken from the record.
        sql.append(",datetime('now', 'localtime'),'");
        // String.valueOf turns a null url into the text "null". getBook later maps a stored "null"
        // back to an empty string.
        sql.append(String.valueOf(book.url).replace("'", "''").replace((char)0, ' '));
        sql.append("',");
        sql.append(book.timeStr);
        sql.append(",");
        sql.append(book.bookBagType);
        sql.append(",");
        sql.append(book.size);
        sql.append(",");
        sql.append(book.pageCount);
        sql.append(",'");
        // A null summary is written as an empty string, '' .
        if (null != book.summary)
        {
            sql.append(book.summary.replace("'", "''").replace((char)0, ' '));
        }
        sql.append("',");
        sql.append(book.chapter);
        sql.append(",");
        sql.append(book.type);
        sql.append(",");
        sql.append(book.position);
        sql.append(",");
        sql.append(book.pageIndex);
        sql.append(")");
        
        // insertBooks and upsertBook treat a result of 1 or more as a successful insert.
        return dbHelper.insertReturningId(database, sql.toString(), "books");
    }
    
    /**
     * Lazily creates the shared instance on the first call and returns the same object afterwards.
     */
    public static BookStore getInstance()
    {
        if (null == instance)
        {
            instance = new BookStore();
        }
        return instance;
    }
    
    /**
     * Inserts a label row by position, without a column list, so the values fill the labels
     * columns in table order starting with bm_id. With the triggers in place, the insert is rolled
     * back when the second column's value has no matching book.
     */
    public int insertLabel(int bkId, int bcId, String text, int position, int position2, int index, float percent, int time, int segment,
            int endSegment, int color, String summary)
    {
        StringBuffer sql = new StringBuffer();
        sql.append("INSERT INTO ");
        sql.append("labels");
        // The values appear in this order: bkId, bcId, the current time, text, position,
        // position2, index, percent, time, segment, endSegment, color and summary. They must line
        // up with the thirteen columns declared for labels.
        sql.append(" VALUES(");
        sql.append(bkId);
        sql.append(",");
        sql.append(bcId);
        sql.append(",");
        sql.append("datetime('now', 'localtime')");
        sql.append(",'");
        // text is dereferenced without a null check, so callers must pass a non-null string.
        sql.append(text.replace("'", "''").replace((char)0, ' '));
        sql.append("',");
        sql.append(position);
        sql.append(",");
        sql.append(position2);
        sql.append(",");
        sql.append(index);
        sql.append(",");
        sql.append(percent);
        sql.append(",");
        sql.append(time);
        sql.append(",");
        sql.append(segment);
        sql.append(",");
        sql.append(endSegment);
        sql.append(",");
        sql.append(color);
        sql.append(",'");
        // String.valueOf stores a null summary as the text "null".
        sql.append(String.valueOf(summary).replace("'", "''").replace((char)0, ' '));
        sql.append("')");
        // Runs the INSERT through the helper, which opens the database itself, and returns
        // whatever id or count the helper reports.
        return dbHelper.execInsertWithArgs(dbName, "labels", sql.toString(), null);
    }
    
    /**
     * Adds a bookmark at the given reading position and stamps it with the current local time. The
     * insert trigger rejects it if bookId is not in books.
     */
    public int insertBookmark(int bookId, String titleString, int chapterId, int index, float percent, int segmentId)
    {
        StringBuffer sql = new StringBuffer();
        sql.append("INSERT INTO ");
        sql.append("bookmarks");
        sql.append(" VALUES(");
        // A null bm_id lets AUTOINCREMENT assign the bookmark id.
        sql.append("null,");
        sql.append(bookId);
        sql.append(",");
        sql.append("datetime('now', 'localtime')");
        sql.append(",'");
        // A null title is stored as an empty string rather than as the text "null".
        if (null == titleString)
        {
            titleString = "";
        }
        sql.append(titleString.replace("'", "''").replace((char)0, ' '));
        sql.append("',");
        sql.append(chapterId);
        sql.append(",");
        sql.append(index);
        sql.append(",");
        sql.append(percent);
        sql.append(",");
        sql.append(segmentId);
        sql.append(")");
        // The settings counter is incremented before the insert runs, so it also counts attempts
        // that the trigger rejects.
        int num = SettingsStore.getInstance().getAddBookMark() + 1;
        SettingsStore.getInstance().setAddBookMark(num);
        return dbHelper.execInsertWithArgs(dbName, "bookmarks", sql.toString(), null);
    }
    
    /**
     * Opens the database, inserts one book outside any transaction and returns its new id, or -1
     * when the database could not be opened.
     */
    public int saveBook(BookRecord book)
    {
        SQLiteDatabase cursor = dbHelper.openDatabase(dbName);
        // -1 is the "not saved" result that callers see when openDatabase returns null.
        int bkId = -1;
        if (null != cursor)
        {
            bkId = insertBook(cursor, book);
        }
        // The lock is released even when openDatabase failed, matching the open call above.
        dbHelper.releaseLock();
        return bkId;
    }
    
    /**
     * Returns bk_id for an exact bk_path match, or -1 when the path is null or not found. The path
     * is compared as given, so network books must be looked up with their "ggbooknet/" prefix.
     */
    public int getBookIdByPath(String bkPath)
    {
        int bkId = -1;
        
        if (null == bkPath)
        {
            return bkId;
        }
        StringBuffer sqlbuffer = new StringBuffer();
        // Matching is an exact string comparison after the same escaping used on insert.
        sqlbuffer.append("SELECT * FROM books WHERE bk_path='").append(bkPath.replace("'", "''").replace((char)0, ' ')).append("'");
        String sqlString = sqlbuffer.toString();
        SQLiteDatabase database = dbHelper.openDatabase(dbName);
        Cursor cursor = dbHelper.queryFirstRow(database, sqlString);
        
        // Both branches close the cursor and release the lock, so the helper is left unlocked
        // whichever way the lookup ends.
        if (cursor == null || cursor.getCount() < 1)
        {
            dbHelper.closeCursor(cursor);
            dbHelper.releaseLock();
        }
        else
        {
            // Column 0 of SELECT * is bk_id, by the table's declared column order.
            bkId = cursor.getInt(0);
            dbHelper.closeCursor(cursor);
            dbHelper.releaseLock();
        }
        
        return bkId;
    }
    
    /**
     * Registers a network book with bookType 6, or returns the existing id for that path.
     */
    public int addBookByPath(String path, String name)
    {
        return getOrAddBookId(path, name, 6);
    }
    
    /**
     * <p>
     * 根据路径添加书籍到数据库中，如果已经存在，返回书籍id
     * </p>
     */
    public int getOrAddBookId(String path, String name, int bookType)
    {
        // Stays 0 only if neither branch assigns it. saveBook itself returns -1 when the database
        // cannot be opened.
        int id = 0;
        // Network paths are stored with this prefix: path "a/b.txt" is saved as
        // "ggbooknet/a/b.txt". The lookup below must use the same prefixed form to find it.
        String netFilePath = "ggbooknet/" + path;
        // getBookByPath strips the prefix from the returned record, but the id it carries is what
        // this method returns.
        BookRecord book = getBookByPath(netFilePath);
        boolean bookExist = null != book;
        if (!bookExist)
        {
            ImageCache imgCache = ImageCache.getInstance();
            // ImageCache builds the new record from the name, the prefixed path and the type. Only
            // type is changed before saving.
            BookRecord bookRecord = imgCache.newRecord(name, netFilePath, bookType);
            // type is written to the bk_kind column by insertBook.
            bookRecord.type = 1;
            id = saveBook(bookRecord);
        }
        else
        {
            id = book.id;
        }
        return id;
    }
    
    /**
     * Inserts every BookRecord in the list within one transaction and returns how many succeeded.
     * Each successful record gets its new id written back into book.id.
     */
    public int insertBooks(ArrayList books)
    {
        int insertCount = 0;
        SQLiteDatabase database = dbHelper.openDatabase(dbName);
        if (null != database)
        {
            // A single transaction around the loop means one commit for the whole batch instead of
            // one per row.
            database.beginTransaction();
            
            for (int i = 0; i < books.size(); i++)
            {
                int result;
                BookRecord book = (BookRecord)(books.get(i));
                result = insertBook(database, book);
                // Failed inserts, for example a duplicate bk_path, are skipped. Their book.id is
                // left unchanged and they are not counted.
                if (result >= 1)
                {
                    book.id = result;
                    insertCount++;
                }
            }
            // The transaction is always marked successful, so the rows that did insert are
            // committed even when others failed.
            database.setTransactionSuccessful();
            database.endTransaction();
        }
        dbHelper.releaseLock();
        return insertCount;
    }
    
    /**
     * Bulk-inserts BookEntry objects into srch_hw inside one transaction. retValue is never
     * changed, so callers receive -1.
     */
    public int insertSearchWords(List list)
    {
        // Returned unchanged whatever happens below.
        int retValue = -1;
        SQLiteDatabase db = dbHelper.openDatabase(dbName);
        if (null != db)
        {
            // One buffer is reused for every row and cleared after each execSQL, so each statement
            // holds exactly one INSERT.
            StringBuffer sql = new StringBuffer();
            int size = list.size();
            db.beginTransaction();
            for (int i = 0; i < size; i++)
            {
                BookEntry entry = ((BookEntry)list.get(i));
                sql.append("INSERT INTO ");
                sql.append("srch_hw");
                sql.append("(");
                sql.append("name");
                sql.append(",");
                sql.append("type");
                sql.append(",");
                sql.append("hot");
                sql.append(",");
                sql.append("code");
                sql.append(",");
                sql.append("py");
                sql.append(")");
                sql.append(" VALUES(");
                sql.append("'");
                // Field mapping: getName to name, getType to type, getPage to hot, getPageCount to
                // code and getFilePath to py. The id column is not supplied.
                sql.append(entry.getName().replace("'", "''").replace((char)0, ' '));
                sql.append("',");
                sql.append(entry.getType());
                sql.append(",");
                sql.append(entry.getPage());
                sql.append(", ");
                sql.append(entry.getPageCount());
                sql.append(",'");
                sql.append(entry.getFilePath().replace("'", "''").replace((char)0, ' '));
                sql.append("')");
                db.execSQL(sql.toString());
                // Clearing here keeps the next iteration's INSERT from being appended to the
                // previous one.
                sql.delete(0, sql.length());
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        dbHelper.releaseLock();
        return retValue;
    }
    
    /**
     * Returns every srch_hw row whose code equals keyCode, as BookEntry objects in cursor order.
     */
    public List getSearchWordsByCode(int keyCode)
    {
        // Stays null when nothing matches, so callers get null rather than an empty list.
        List list = null;
        StringBuffer rawQuery = new StringBuffer();
        rawQuery.append("SELECT * from ");
        rawQuery.append("srch_hw");
        rawQuery.append(" WHERE ");
        rawQuery.append("code");
        rawQuery.append("=");
        rawQuery.append(keyCode);
        SQLiteDatabase db = dbHelper.openDatabase(dbName);
        
        Cursor cursor = dbHelper.queryFirstRow(db, rawQuery.toString());
        
        // queryFirstRow appears to leave the cursor on its first row: the do/while reads before
        // the first moveToNext.
        if (cursor == null || cursor.getCount() < 1)
        {
            dbHelper.closeCursor(cursor);
            dbHelper.releaseLock();
        }
        else
        {
            list = new ArrayList();
            do
            {
                int id = cursor.getInt(0);
                String name = cursor.getString(1);
                int type = cursor.getInt(2);
                int hot = cursor.getInt(3);
                // Column 4 (code) is not read. The entry is given keyCode instead, which equals it
                // for every matched row.
                String py = cursor.getString(5);
                BookEntry entry = new BookEntry(id, name, type, hot, keyCode, py);
                list.add(entry);
            } while (cursor.moveToNext());
            
            dbHelper.closeCursor(cursor);
            dbHelper.releaseLock();
        }
        
        return list;
    }
    
    /**
     * Sets the highlight colour of one label, matched by bm_id.
     */
    public void updateLabelColor(int bmId, int colorId)
    {
        String sql = String.format("UPDATE labels SET rd_color=%d WHERE bm_id=%d", colorId, bmId);
        dbHelper.execSql(dbName, sql);
    }
    
    /**
     * Replaces the note text of one label, matched by bm_id. text must not be null because it is
     * escaped before formatting.
     */
    public void updateLabelText(int bmId, String text)
    {
        // Escaping happens before String.format, so a quote in the note cannot end the '%s'
        // literal.
        String sql = String.format("UPDATE labels SET rd_label='%s' WHERE bm_id=%d", text.replace("'", "''").replace((char)0, ' '), bmId);
        dbHelper.execSql(dbName, sql);
    }
    
    /**
     * Writes a BookPosition into an existing bookmark row, matched by bm_id.
     */
    public void updateBookmarkPosition(BookPosition pos)
    {
        StringBuffer sqlbuffer = new StringBuffer();
        // pos.offset goes to rd_chapterId, pos.length to rd_charIndex, and pos.chapter selects the
        // bookmark by bm_id. Callers must fill the BookPosition with these meanings.
        sqlbuffer.append("UPDATE BOOKMARKS SET rd_chapterId = ").append(pos.offset).append(", rd_charIndex = ")
                .append(pos.length).append(" where bm_id = ").append(pos.chapter);
        String sql = sqlbuffer.toString();
        dbHelper.execSql(dbName, sql);
    }
    
    /**
     * Updates coverLoadState for a network book. The caller passes the path without the prefix, as
     * getBook returns it.
     */
    public void updateCoverLoadState(String filePath, int coverLoadState)
    {
        // Escaping is applied before the prefix is added, so the prefix itself is never altered.
        // "x's.txt" becomes ggbooknet/x''s.txt in the SQL.
        String netFilePath = "ggbooknet/" + filePath.replace("'", "''").replace((char)0, ' ');
        StringBuffer sqlbuffer = new StringBuffer();
        sqlbuffer.append("UPDATE books SET coverLoadState = ").append(coverLoadState).append(" WHERE bk_path ='").append(netFilePath)
                .append("'");
        String sql = sqlbuffer.toString();
        dbHelper.execSql(dbName, sql);
    }
    
    /**
     * Inserts a book whose id is -1, or else updates its ordering, group, name and pinyin fields.
     * Returns 1 only when a new row was inserted, otherwise 0.
     */
    public int upsertBook(BookRecord book)
    {
        int insertCount = 0;
        
        // A null book returns 0 without touching the database or the lock.
        if (null == book)
        {
            return insertCount;
        }
        
        // When the open fails, the lock is still released before returning 0.
        SQLiteDatabase database = dbHelper.openDatabase(dbName);
        if (null == database)
        {
            dbHelper.releaseLock();
            return insertCount;
        }
        database.beginTransaction();
        // -1 marks a record never stored. Any other id is treated as an existing bk_id.
        if (book.id == -1)
        {
            book.id = insertBook(database, book);
            // insertBook's result is stored into book.id in both outcomes, so after a failed
            // insert the record carries that result instead of -1.
            if (book.id > 0)
            {
                insertCount++;
            }
            else
            {
                // A failed insert is taken to mean the path already exists under the unique
                // bk_path, so only that row's rd_time is refreshed to now.
                String nowTime = "datetime('now', 'localtime')";
                StringBuffer sqlbuffer = new StringBuffer();
                sqlbuffer.append("UPDATE books SET rd_time").append("=").append(nowTime).append(" WHERE bk_path='")
                        .append(book.filePath.replace("'", "''").replace((char)0, ' ')).append("'");
                String sql = sqlbuffer.toString();
                database.execSQL(sql);
            }
        }
        else
        {
            // For stored books, pageCount goes to name_order, groupId to bc_id, bookName to
            // bk_name and summary to pinyin. summary must be non-null here because it is escaped
            // without a check.
            StringBuffer sqlbuffer = new StringBuffer();
            sqlbuffer.append("UPDATE books SET name_order").append("=").append(book.pageCount).append(",bc_id = ").append(book.groupId)
                    .append(",bk_name='").append(book.bookName.replace("'", "''").replace((char)0, ' ')).append("',pinyin='")
                    .append(book.summary.replace("'", "''").replace((char)0, ' ')).append("' WHERE bk_id=").append(book.id);
            String sql = sqlbuffer.toString();
            database.execSQL(sql);
        }
        // Both branches commit their single statement before the lock is released.
        database.setTransactionSuccessful();
        database.endTransaction();
        
        dbHelper.releaseLock();
        return insertCount;
    }
    
    /**
     * Loads one book by its exact stored path, or returns null when the path is null or not found.
     * The returned filePath has any "ggbooknet/" prefix removed.
     */
    public BookRecord getBookByPath(String filePath)
    {
        BookRecord book = null;
        if (null == filePath)
        {
            return book;
        }
        StringBuffer sqlbuffer = new StringBuffer();
        // Callers looking up a network book must include the prefix, as getOrAddBookId does.
        sqlbuffer.append("SELECT * FROM books WHERE bk_path='").append(filePath.replace("'", "''").replace((char)0, ' ')).append("'");
        String sql = sqlbuffer.toString();
        SQLiteDatabase database = dbHelper.openDatabase(dbName);
        Cursor cursor = dbHelper.queryFirstRow(database, sql);
        
        // Whichever branch runs, the cursor is closed and the lock released before returning.
        if (cursor == null || cursor.getCount() < 1)
        {
            dbHelper.closeCursor(cursor);
            dbHelper.releaseLock();
        }
        else
        {
            // Indices follow the CREATE TABLE order of books under SELECT *. Adding or reordering
            // columns in the schema shifts every index below.
            int id = cursor.getInt(0);
            int searchId = cursor.getInt(1);
            String name = cursor.getString(2);
            String path = cursor.getString(3);
            int type = cursor.getInt(4);
            int page = cursor.getInt(5);
            String timeStr = cursor.getString(6);
            // Column 7 (rd_text) is skipped, and the record gets "" as its url. Use getBook when
            // the stored text is needed.
            int byteSize = cursor.getInt(8);
            int pageCount = cursor.getInt(9);
            float percent = cursor.getFloat(10);
            int position = cursor.getInt(11);
            String summary = cursor.getString(12);
            int chapter = cursor.getInt(13);
            int type1 = cursor.getInt(14);
            int bookBagType = cursor.getInt(15);
            int pageIndex = cursor.getInt(16);
            // Column 17 is zoom, which insertBook never writes, so newly inserted books read back
            // the column's null as 0.
            float zoom = cursor.getFloat(17);
            
            // the reading text is not loaded here
            book = new BookRecord(id, searchId, name, path, type, timeStr, page, "", byteSize, pageCount, percent, position, summary,
                    chapter, type1, bookBagType, pageIndex, zoom);
            // Removing the prefix here means the record's path no longer matches bk_path. Lookups
            // must add "ggbooknet/" back, as updateCoverLoadState does.
            if (book.filePath.startsWith("ggbooknet/"))
            {
                book.filePath = book.filePath.substring("ggbooknet/".length());
            }
            dbHelper.closeCursor(cursor);
            dbHelper.releaseLock();
        }
        return book;
    }
    
    /**
     * Removes every search hot word row; the table itself stays.
     */
    public void clearSearchWords()
    {
        String sql = "DELETE FROM srch_hw";
        dbHelper.execSql(dbName, sql);
    }
    
    /**
     * Deletes one book by id. The BEFORE DELETE triggers remove its bookmarks and labels first.
     */
    public void deleteBook(int bkId)
    {
        StringBuffer sqlbuffer = new StringBuffer();
        sqlbuffer.append("DELETE from books WHERE bk_id=").append(bkId);
        String sql = sqlbuffer.toString();
        dbHelper.execSql(dbName, sql);
    }
    
    /**
     * Changes a book's bk_type and also moves its rd_time to now, which changes its place in
     * getAllBooks' newest-first order.
     */
    public void updateBookType(int bkid, int type)
    {
        StringBuffer sqlbuffer = new StringBuffer();
        sqlbuffer.append("UPDATE books SET rd_time").append(" = datetime('now', 'localtime')").append(", bk_type = ").append(type)
                .append(" WHERE bk_id = ").append(bkid);
        String sql = sqlbuffer.toString();
        dbHelper.execSql(dbName, sql);
    }
    
    /**
     * Saves the current reading position of a book, then records the read in lastreads. Nothing is
     * written if getBook finds no such book.
     */
    public void updateReadingProgress(int bookId, String text, int chapterId, int index, float percent, int segmentId)
    {
        String nowTime = "datetime('now', 'localtime')";
        // A null text is not escaped and is appended as "null". getBook trims it and treats it as
        // empty.
        if (text != null)
        {
            text = text.replace("'", "''").replace((char)0, ' ');
        }
        // The lookup only confirms the book exists. It opens and releases the lock separately from
        // the update below.
        BookRecord bookRecord = getInstance().getBook(bookId);
        if (bookRecord != null)
        {
            StringBuffer sqlbuffer = new StringBuffer();
            // rd_text is wrapped in a leading and trailing space: text "abc" is stored as ' abc '.
            sqlbuffer.append("UPDATE books SET rd_time = ").append(nowTime).append(", rd_chapterId = ").append(chapterId)
                    .append(", rd_charIndex = ").append(index).append(", rd_progress = ").append(percent).append(", rd_segmentId = ")
                    .append(segmentId).append(", rd_text = ' ").append(text).append(" '").append(" WHERE bk_id = ").append(bookId);
            String sql = sqlbuffer.toString();
            dbHelper.execSql(dbName, sql);
            
            // Runs only after the book row was updated, so lastreads only gains entries for books
            // that exist.
            updateLastRead(bookId);
        }
    }
    
    /**
     * Deletes all books whose stored bk_path equals one of the given strings, in one transaction.
     * Network paths must include the prefix to match.
     */
    public void deleteBooksByPath(List books)
    {
        SQLiteDatabase database = dbHelper.openDatabase(dbName);
        if (null == database)
        {
            dbHelper.releaseLock();
            return;
        }
        database.beginTransaction();
        for (int i = 0; i < books.size(); i++)
        {
            // Each element must be a String; any other type fails the cast.
            String filePath = (String)(books.get(i));
            StringBuffer sqlbuffer = new StringBuffer();
            sqlbuffer.append("DELETE from books WHERE bk_path = '").append(filePath.replace("'", "''").replace((char)0, ' ')).append("'");
            String sql = sqlbuffer.toString();
            database.execSQL(sql);
        }
        // Always committed, so every DELETE that ran is kept. The triggers also remove the
        // matching bookmarks and labels.
        database.setTransactionSuccessful();
        database.endTransaction();
        dbHelper.releaseLock();
        
    }
    
    /**
     * Returns bk_name for a book id, or null when there is no such book.
     */
    public String getBookName(int bookId)
    {
        String bookName = null;
        
        String[] columns = new String[] { "bk_name" };
        // The id is numeric, so the clause is built directly without quoting or escaping.
        String whereClause = "(bk_id=" + bookId + ")";
        Cursor cursor = dbHelper.queryRows(dbHelper.openDatabase(dbName), "books", columns, whereClause, null, null,
                null, null, null);
        // Both branches close the cursor and release the lock.
        if (cursor == null || cursor.getCount() < 1)
        {
            bookName = null;
            dbHelper.closeCursor(cursor);
            dbHelper.releaseLock();
        }
        else
        {
            bookName = cursor.getString(0);
            dbHelper.closeCursor(cursor);
            dbHelper.releaseLock();
        }
        
        return bookName;
    }
    
    /**
     * Returns every book with all stored columns. The list is never null, and is empty when there
     * are no books.
     */
    public List getAllBooks()
    {
        List bookList = new ArrayList();
        String[] columns = new String[] { //
        "bk_id", //
                "bc_id", //
                "bk_name", //
                "bk_path", //
                "bk_type", //
                "rd_time", //
                "cover_path", //
                "rd_text", //
                "rd_chapterId", //
                "rd_charIndex", //
                "rd_progress", //
                "name_order", //
                "pinyin", //
                "coverLoadState", //
                "rd_segmentId", //
                "bk_kind", //
                "exist_bm", //
                "zoom", //
        }; // all
        // Rows come back sorted by rd_time ascending. The explicit column list fixes the indices
        // read below, independent of the table's physical order.
        Cursor cursor = dbHelper.queryRows(dbHelper.openDatabase(dbName), "books", columns, null, null, null, null,
                "rd_time", null);
        
        if (cursor == null || cursor.getCount() < 1)
        {
            dbHelper.closeCursor(cursor);
            dbHelper.releaseLock();
        }
        else
        {
            do
            {
                int id = cursor.getInt(0);
                int searchId = cursor.getInt(1);
                String name = cursor.getString(2);
                String path = cursor.getString(3);
                int type = cursor.getInt(4);
                String timeStr = cursor.getString(5);
                int page = cursor.getInt(6);
                String url = cursor.getString(7);
                int byteSize = cursor.getInt(8);
                int pageCount = cursor.getInt(9);
                float percent = cursor.getFloat(10);
                int position = cursor.getInt(11);
                String summary = cursor.getString(12);
                int chapter = cursor.getInt(13);
                int type1 = cursor.getInt(14);
                int bookBagType = cursor.getInt(15);
                int pageIndex = cursor.getInt(16);
                float zoom = cursor.getFloat(17);
                BookRecord book = new BookRecord(id, searchId, name, path, type, timeStr, page, url, byteSize, pageCount, percent, position,
                        summary, chapter, type1, bookBagType, pageIndex, zoom);
                // Adding each row at index 0 reverses the ascending order into newest-first. Rows
                // read at times t1 < t2 < t3 end up as [t3, t2, t1].
                bookList.add(0, book);
            } while (cursor.moveToNext());
            
            dbHelper.closeCursor(cursor);
            dbHelper.releaseLock();
        }
        return bookList;
    }
    
    /**
     * Removes every order_list row whose url matches exactly; the url must not be null.
     */
    public void deleteOrderByUrl(String url)
    {
        StringBuffer sqlbuffer = new StringBuffer();
        sqlbuffer.append("DELETE FROM order_list WHERE url='").append(url.replace("'", "''").replace((char)0, ' ')).append("'");
        String sql = sqlbuffer.toString();
        dbHelper.execSql(dbName, sql);
    }
    
    /**
     * Loads one book by id, including rd_text as url. Returns null when the id is unknown. Any
     * "ggbooknet/" prefix is stripped from filePath.
     */
    public BookRecord getBook(int bookId)
    {
        BookRecord book = null;
        StringBuffer sqlbuffer = new StringBuffer();
        sqlbuffer.append("SELECT * FROM books WHERE bk_id=").append(bookId);
        String sql = sqlbuffer.toString();
        SQLiteDatabase database = dbHelper.openDatabase(dbName);
        
        Cursor cursor = dbHelper.queryFirstRow(database, sql);
        
        if (cursor == null || cursor.getCount() < 1)
        {
            dbHelper.closeCursor(cursor);
            dbHelper.releaseLock();
        }
        else
        {
            int id = cursor.getInt(0);
            int searchId = cursor.getInt(1);
            String name = cursor.getString(2);
            String path = cursor.getString(3);
            int type = cursor.getInt(4);
            int page = cursor.getInt(5);
            String timeStr = cursor.getString(6);
            String url = cursor.getString(7);
            // insertBook stores a null url as "null", and updateReadingProgress stores a null text
            // as " null ". Trimming maps both back to "".
            if (url != null)
            {
                if (url.trim().equals("null"))
                {
                    url = "";
                }
            }
            int byteSize = cursor.getInt(8);
            int pageCount = cursor.getInt(9);
            float percent = cursor.getFloat(10);
            int position = cursor.getInt(11);
            String summary = cursor.getString(12);
            int chapter = cursor.getInt(13);
            int type1 = cursor.getInt(14);
            int bookBagType = cursor.getInt(15);
            int pageIndex = cursor.getInt(16);
            float zoom = cursor.getFloat(17);
            book = new BookRecord(id, searchId, name, path, type, timeStr, page, url, byteSize, pageCount, percent, position, summary,
                    chapter, type1, bookBagType, pageIndex, zoom);
            // Same prefix stripping as getBookByPath, so records from either method carry the
            // short path.
            if (book.filePath.startsWith("ggbooknet/"))
            {
                book.filePath = book.filePath.substring("ggbooknet/".length());
            }
            dbHelper.closeCursor(cursor);
            dbHelper.releaseLock();
        }
        
        return book;
    }
    
    /**
     * Deletes one label by its bm_id.
     */
    public void deleteLabel(int labelId)
    {
        StringBuffer sqlbuffer = new StringBuffer();
        sqlbuffer.append("DELETE FROM labels WHERE bm_id=").append(labelId);
        String sql = sqlbuffer.toString();
        dbHelper.execSql(dbName, sql);
    }
    
    /**
     * Builds a RenderPage for a book with all its bookmarks, newest first. Returns null when the
     * book does not exist.
     */
    public RenderPage getBookWithBookmarks(int bookId)
    {
        StringBuffer sqlbuffer = new StringBuffer();
        sqlbuffer.append("SELECT bk_name, bk_path, bk_type, bk_kind FROM books WHERE bk_id = ").append(bookId);
        String sql = sqlbuffer.toString();
        
        SQLiteDatabase database = dbHelper.openDatabase(dbName);
        Cursor cursor = dbHelper.queryFirstRow(database, sql);
        // On this early return the lock opened just above is released.
        if (cursor == null || cursor.getCount() < 1)
        {
            dbHelper.closeCursor(cursor);
            dbHelper.releaseLock();
            return (RenderPage)null;
        }
        String bkPath = cursor.getString(1);
        // The path is shortened the same way as in getBook, so the page carries the unprefixed
        // path.
        if (bkPath.startsWith("ggbooknet/"))
        {
            bkPath = bkPath.substring("ggbooknet/".length());
        }
        // The first cursor is closed here, but the lock is kept because the same database handle
        // is queried again below.
        RenderPage book = new RenderPage(bookId, cursor.getString(0), bkPath, cursor.getInt(2), cursor.getInt(3));
        dbHelper.closeCursor(cursor);
        
        sqlbuffer = new StringBuffer();
        // Ordering by estab_time DESC makes the most recently created bookmark the first one
        // added.
        sqlbuffer.append("SELECT bm_id, rd_text, estab_time, rd_chapterId, rd_charIndex, rd_progress, rd_segmentId FROM bookmarks WHERE bk_id = ")
                .append(bookId).append(" ORDER BY estab_time DESC");
        sql = sqlbuffer.toString();
        cursor = dbHelper.queryFirstRow(database, sql);
        
        // A book with no bookmarks is returned with an empty bookmark set, and the lock released.
        if (cursor.getCount() < 1)
        {
            dbHelper.closeCursor(cursor);
            dbHelper.releaseLock();
            return book;
        }
        do
        {
            BookPosition bookmark;
            int id = cursor.getInt(0);
            String rdText = cursor.getString(1);
            String estabTime = cursor.getString(2);
            int rdChapterId = cursor.getInt(3);
            int rdCharIndex = cursor.getInt(4);
            float rdProgress = cursor.getFloat(5);
            int rdSegmentId = cursor.getInt(6);
            bookmark = new BookPosition(id, rdText, estabTime, rdChapterId, rdCharIndex, rdProgress, rdSegmentId);
            book.addBookmark(bookmark);
        } while (cursor.moveToNext());
        
        dbHelper.closeCursor(cursor);
        // A single releaseLock covers both queries, matching the single openDatabase above.
        dbHelper.releaseLock();
        
        return book;
    }
    
    /**
     * Builds a RenderStyle for a book with all its labels. Returns null when the book does not
     * exist.
     */
    public RenderStyle getBookWithLabels(int bookId)
    {
        StringBuffer sqlbuffer = new StringBuffer();
        sqlbuffer.append("SELECT bk_name, bk_path, bk_type FROM books WHERE bk_id = ").append(bookId);
        String sql = sqlbuffer.toString();
        SQLiteDatabase database = dbHelper.openDatabase(dbName);
        Cursor cursor = dbHelper.queryFirstRow(database, sql);
        
        if (cursor == null || cursor.getCount() < 1)
        {
            dbHelper.closeCursor(cursor);
            dbHelper.releaseLock();
            return (RenderStyle)null;
        }
        
        // bk_path is passed exactly as stored, so network books keep their "ggbooknet/" prefix
        // here, unlike getBookWithBookmarks.
        RenderStyle book = new RenderStyle(bookId, cursor.getString(0), cursor.getString(1), cursor.getInt(2));
        dbHelper.closeCursor(cursor);
        
        sqlbuffer = new StringBuffer();
        // No ORDER BY is given, so labels arrive in whatever order SQLite returns them.
        sqlbuffer.append("SELECT bm_id, rd_text, estab_time, rd_chapterId, rd_endChapterId, rd_charIndex, rd_progress, rd_segmentId, ")
                .append("rd_endSegmentId, rd_endIndex, rd_color, rd_label FROM labels WHERE bk_id = ").append(bookId);
        sql = sqlbuffer.toString();
        cursor = dbHelper.queryFirstRow(database, sql);
        
        // A book without labels is returned with none added, after releasing the lock.
        if (cursor.getCount() < 1)
        {
            dbHelper.closeCursor(cursor);
            dbHelper.releaseLock();
            return book;
        }
        
        do
        {
            ChapterInfo chapter;
            int id = cursor.getInt(0);
            String rdText = cursor.getString(1);
            String estabTime = cursor.getString(2);
            int rdChapterId = cursor.getInt(3);
            int rdEndChapterId = cursor.getInt(4);
            int rdCharIndex = cursor.getInt(5);
            float rdProgress = cursor.getFloat(6);
            int rdSegmentId = cursor.getInt(7);
            int rdEndSegmentId = cursor.getInt(8);
            int rdEndIndex = cursor.getInt(9);
            int rdColor = cursor.getInt(10);
            String rdLabel = cursor.getString(11);
            chapter = new ChapterInfo(id, rdText, estabTime, rdChapterId, rdEndChapterId, rdCharIndex, rdProgress, rdSegmentId,
                    rdEndSegmentId, rdEndIndex, rdColor, rdLabel);
            book.addChapter(chapter);
        } while (cursor.moveToNext());
        
        dbHelper.closeCursor(cursor);
        dbHelper.releaseLock();
        
        return book;
    }
    
    /**
     * Records that a book was read now. It inserts a lastreads row on the first read and
     * afterwards only refreshes its lr_time, so each book keeps one row.
     */
    public void updateLastRead(int bookId)
    {
        StringBuffer sqlbuffer = new StringBuffer();
        sqlbuffer.append("SELECT * ").append(" FROM lastreads WHERE lr_bk_id = ").append(bookId);
        Cursor cursor = dbHelper.queryFirstRow(dbHelper.openDatabase(dbName), sqlbuffer.toString());
        // The existence check and the following write are separate helper calls, with the lock
        // released in between.
        if (cursor == null || cursor.getCount() < 1)
        {
            // The lock is released before execSql, which opens the database again itself.
            dbHelper.closeCursor(cursor);
            dbHelper.releaseLock();
            StringBuffer sqlbuffer1 = new StringBuffer();
            sqlbuffer1.append("INSERT INTO lastreads(lr_time ,lr_bk_id)").append("VALUES(datetime('now', 'localtime'), ")
                    .append(bookId).append(")");
            dbHelper.execSql(dbName, sqlbuffer1.toString());
            
        }
        else
        {
            dbHelper.closeCursor(cursor);
            dbHelper.releaseLock();
            
            StringBuffer sqlbuffer2 = new StringBuffer();
            // Every row for this book is stamped with the current local time.
            sqlbuffer2.append("UPDATE lastreads SET lr_time = datetime('now', 'localtime') where lr_bk_id = ").append(bookId);
            dbHelper.execSql(dbName, sqlbuffer2.toString());
        }
    }
}
