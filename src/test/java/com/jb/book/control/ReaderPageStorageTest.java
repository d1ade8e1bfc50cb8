/*
 * Runs the full GGBookMini activity against StubServer and checks that the engine's bookmarks and
 * notes are written to BookStore. openBook() starts the server, sets up the activity, shelves book
 * 102 and opens its first chapter page, passing the shelf id in the bpky parameter. Each test then
 * adds a bookmark or note, either by direct calls or through a long press and the selection menu,
 * and reads it back from the store by shelf id. leave() releases the page controller before
 * destroying the activity.
 */
package com.jb.book.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jb.book.readerui.LabelItem;
import com.jb.book.readerui.TapMenu;
import com.jb.book.render.model.ChapterInfo;
import com.jb.book.settings.ReaderConfig;
import com.jb.bookdb.BookStore;
import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.mini.GGBookMiniTest;
import com.jb.ggbook.ui.PageManager;
import com.jb.ggbook.ui.task.UrlHelper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/** The reader page of the real host (GGBookMini) keeps the engine's bookmarks and notes in the book store. */
@RunWith(RobolectricTestRunner.class)
public class ReaderPageStorageTest {

    private ActivityController<GGBookMini> activity;

    /** A shelved online book, opened at its first chapter as the shelf opens it; returns its shelf id. */
    private int openBook() throws Exception {
        StubServer.start();
        // Cleared before each open so this test does not reuse a store instance that an earlier
        // test left in the static field.
        BookStore.instance = null;
        activity = Robolectric.buildActivity(GGBookMini.class).setup();
        // Lets the activity's startup work finish before the store is used.
        GGBookMiniTest.settle();
        int bookId = BookStore.getInstance().addBookByPath("ggbooknet/102", "城南旧事录");
        // The shelf id returned by addBookByPath goes into bpky, tying the opened page to this
        // shelf entry.
        PageManager.getInstance().open(UrlHelper.createRequest("http://books.example/book60/page.jsp?funid=4009&bookid=102&p=1&bpky=" + bookId));
        GGBookMiniTest.settle();
        return bookId;
    }

    @After
    public void leave() {
        PageManager.getInstance().getCurrentController().release(); // leaving the page closes the book
        activity.pause().stop().destroy();
    }

    private static void touch(View view, int action, long downTime, float x, float y) {
        // All events of one gesture share the same down time. The event time is the current time
        // and the meta state is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void theReaderPageStoresBookmarksAndNotesInTheBookStore() throws Exception {
        int bookId = openBook();
        ReaderControl control = ReaderControl.getInstance();
        assertTrue(control.getView().toggleBookmark());
        control.addAnnotation("巷口", 1, 1, 0, 0, 0, 2, ReaderConfig.highlightColor, "remark", null);
        // One bookmark, plus the note's remark stored as the extra of the first link under the
        // shelf id, shows that this host writes what the engine hands it.
        assertEquals(1, BookStore.getInstance().getBookWithBookmarks(bookId).bookmarks.size());
        assertEquals("remark", ((ChapterInfo) BookStore.getInstance().getBookWithLabels(bookId).links.get(0)).extra);
    }

    @Test
    public void aLongPressOnTheTextSelectsItAndItsMenuMakesAStoredNote() throws Exception {
        int bookId = openBook();
        View page = ((ViewGroup) PageManager.getInstance().getCurrentView()).getChildAt(0);
        long down = SystemClock.uptimeMillis();
        touch(page, MotionEvent.ACTION_DOWN, down, 80, 50);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // held: a long press
        touch(page, MotionEvent.ACTION_UP, down, 80, 50);
        GGBookMiniTest.settle();

        // The selection menu (highlight, note, share, dictionary): its note item opens the note editor.
        Field items = TapMenu.class.getDeclaredField("mMenu");
        items.setAccessible(true);
        // mMenu is a static field, hence get(null). Item 1 is expected to be the note entry.
        LabelItem note = (LabelItem) ((List) items.get(null)).get(1);
        assertEquals("批注", note.text);
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        down = SystemClock.uptimeMillis();
        // The tap lands at the horizontal middle of the note item's startOffset..endOffset span
        // (for example, 40 and 120 give 80), at height 10 in the popup's content view.
        touch(menu, MotionEvent.ACTION_DOWN, down, (note.startOffset + note.endOffset) / 2, 10);
        touch(menu, MotionEvent.ACTION_UP, down, (note.startOffset + note.endOffset) / 2, 10);
        GGBookMiniTest.settle();
        // The note entry opens an AlertDialog whose custom view holds the text field as its first
        // child.
        AlertDialog editor = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) editor.findViewById(android.R.id.custom)).getChildAt(0)).setText("一条批注");
        // The positive button saves the note. The typed text is expected as the extra of the
        // book's first stored link.
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GGBookMiniTest.settle();
        assertEquals("一条批注", ((ChapterInfo) BookStore.getInstance().getBookWithLabels(bookId).links.get(0)).extra);
    }
}
