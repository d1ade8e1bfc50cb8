/*
 * Checks BookStore on Robolectric's SQLite and BookDatabase's lock. A book added by path is listed
 * once, gains a bookmark and loses it when deleted. When the lock is released, every thread
 * waiting on it gets through.
 */
package com.jb.bookdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jb.book.render.model.RenderPage;
import com.jb.ggbook.mini.GGBookMini;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The reader's book database on Robolectric's SQLite: a book is added, listed, bookmarked and deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BookStoreTest {

    @Test
    public void addListBookmarkAndDeleteABook() {
        Robolectric.buildActivity(GGBookMini.class).get(); // the bookmark counter lives in its preferences
        File db = RuntimeEnvironment.getApplication().getDatabasePath("ggbook_mini.db");
        db.getParentFile().mkdirs();
        // Points the store at a file in the app's database directory, which was created above,
        // before the store is constructed.
        BookStore.dbName = db.getPath();
        BookStore store = new BookStore();

        int id = store.addBookByPath("101", "青山剑客");
        assertTrue(id > 0);
        // Adding the same path again returns the existing id instead of adding a second row.
        assertEquals(id, store.addBookByPath("101", "青山剑客"));
        List books = store.getAllBooks();
        assertEquals(1, books.size());
        // The listing reports the path with a ggbooknet/ prefix, yet looking up that prefixed path
        // returns a record whose filePath is the bare 101.
        assertEquals("ggbooknet/101", ((BookRecord) books.get(0)).filePath);
        assertEquals("101", store.getBookByPath("ggbooknet/101").filePath);

        assertTrue(store.insertBookmark(id, "第一章 下山", 1, 20, 0.1f, 0) > 0);
        RenderPage marked = store.getBookWithBookmarks(id);
        assertEquals("青山剑客", marked.name);
        assertEquals(1, marked.bookmarks.size());

        store.deleteBook(id);
        assertNull(store.getBookByPath("ggbooknet/101"));
        // After deletion, a bookmark for the deleted id is refused with -1.
        assertEquals(-1, store.insertBookmark(id, "gone", 1, 0, 0f, 0));
    }

    @Test
    public void twoWaitersBothGetTheDatabaseOnceItIsReleased() throws Exception {
        File file = RuntimeEnvironment.getApplication().getDatabasePath("lock.db");
        file.getParentFile().mkdirs();
        BookDatabase db = new BookDatabase();
        // The test relies on openDatabase leaving the lock held, so both tableExists calls below
        // block.
        db.openDatabase(file.getPath());
        Thread[] waiters = new Thread[2];
        for (int i = 0; i < 2; i++) {
            // Each waiter is started and then watched until it parks in WAITING, so both are
            // blocked before the release.
            waiters[i] = new Thread(() -> db.tableExists(file.getPath(), "books"));
            waiters[i].start();
            while (waiters[i].getState() != Thread.State.WAITING) Thread.sleep(5);
        }
        db.releaseLock();
        for (Thread t : waiters) {
            // A bounded join, so a waiter that stays blocked fails the check instead of hanging
            // the test.
            t.join(5000);
            assertFalse(t.isAlive());
        }
    }
}
