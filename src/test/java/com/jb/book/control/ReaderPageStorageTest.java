package com.jb.book.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jb.book.render.model.ChapterInfo;
import com.jb.book.settings.ReaderConfig;
import com.jb.bookdb.BookStore;
import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.mini.GGBookMiniTest;
import com.jb.ggbook.ui.PageManager;
import com.jb.ggbook.ui.task.UrlHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** The reader page of the real host (GGBookMini) keeps the engine's bookmarks and notes in the book store. */
@RunWith(RobolectricTestRunner.class)
public class ReaderPageStorageTest {

    @Test
    public void theReaderPageStoresBookmarksAndNotesInTheBookStore() throws Exception {
        StubServer.start();
        BookStore.instance = null;
        ActivityController<GGBookMini> activity = Robolectric.buildActivity(GGBookMini.class).setup();
        GGBookMiniTest.settle();
        // A shelved online book, opened at its first chapter as the shelf opens it.
        int bookId = BookStore.getInstance().addBookByPath("ggbooknet/102", "城南旧事录");
        PageManager.getInstance().open(UrlHelper.createRequest("http://books.example/book60/page.jsp?funid=4009&bookid=102&p=1&bpky=" + bookId));
        GGBookMiniTest.settle();
        ReaderControl control = ReaderControl.getInstance();
        assertTrue(control.getView().toggleBookmark());
        control.addAnnotation("巷口", 1, 1, 0, 0, 0, 2, ReaderConfig.highlightColor, "remark", null);
        assertEquals(1, BookStore.getInstance().getBookWithBookmarks(bookId).bookmarks.size());
        assertEquals("remark", ((ChapterInfo) BookStore.getInstance().getBookWithLabels(bookId).links.get(0)).extra);
        PageManager.getInstance().getCurrentController().release(); // leaving the page closes the book
        activity.pause().stop().destroy();
    }
}
