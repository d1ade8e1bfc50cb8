package com.jb.ggbook.ui.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.jb.bookdb.BookStore;
import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.ui.PageManager;
import com.jb.ggbook.ui.component.bookshelf.BookListManager;
import com.jb.ggbook.ui.component.tabitem.TabItemData;
import com.jb.ggbook.ui.task.UrlHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/** The reader's store screens, opened by funid through PageManager on the book store stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReaderScreensTest {

    /** Runs the main looper while the network threads answer. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
    }

    private static Object currentView() {
        return PageManager.getInstance().getCurrentView();
    }

    @Before
    public void setUp() throws InterruptedException {
        StubServer.start();
        Robolectric.buildActivity(GGBookMini.class).setup();
        settle();
    }

    @Test
    public void searchFindsTheBookWhoseDetailPageAddsItToTheShelf() throws InterruptedException {
        PageManager.getInstance().open(UrlHelper.createLocalRequest(-1080));
        settle();
        SearchBookView search = (SearchBookView) currentView();
        search.input.setText("青山");
        search.findViewById(R.id.search_btn).performClick();
        settle();

        ListView list = ((ListViewExt) currentView()).getListView();
        BookListAdapter results = (BookListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(1, results.getCount());
        assertEquals("青山剑客", ((SearchItem) results.getItem(0)).title);

        results.onItemClick(list, null, 1, 0);
        settle();
        BookIntroductionView detail = ((BookIntroductionPageView) currentView()).getBookIntroductionView();
        assertNull(BookStore.getInstance().getBookByPath("ggbooknet/101"));
        detail.findViewById(R.id.add2bs_btn).performClick();
        assertEquals("青山剑客", BookStore.getInstance().getBookByPath("ggbooknet/101").bookName);

        PageManager.getInstance().open(UrlHelper.createHttpRequest(4444));
        settle();
        TabItemData onShelf = (TabItemData) BookListManager.getInstance().getTaskItems().get(0);
        assertEquals(101, onShelf.getId());
        assertEquals("青山剑客", onShelf.getDescription());
    }
}
