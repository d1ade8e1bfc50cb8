/*
 * Robolectric tests that launch GGBookMini against StubServer and drive its screens through the
 * PageManager singleton, opening each page from a NetRequest built by funid. Every step that opens
 * a page or taps a control is followed by settle(), so that network replies reach the main looper
 * before the test reads the current view. The tests then check the laid-out text of that view, the
 * books kept by BookStore and BookListManager, and the requests that BooksHandler recorded. State
 * is shared across tests through these singletons and ReaderSettings.host, so setUp clears
 * BookStore.instance and the page that changes the host restores it.
 */
package com.jb.ggbook.ui.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.bookdb.BookStore;
import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.ui.PageManager;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.component.bookshelf.BookListManager;
import com.jb.ggbook.ui.component.tabitem.TabItemData;
import com.jb.ggbook.ui.task.UrlHelper;
import com.jb.net.NetRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.StubServer;
import stubserver.books.BooksHandler;

/** The reader's store screens, opened by funid through PageManager on the book store stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReaderScreensTest {

    /** Runs the main looper while the network threads answer. */
    private static void settle() throws InterruptedException {
        // Twenty rounds of idling and a 100 ms sleep give background threads about two seconds in
        // all. Replies they post to the main looper only run when it is idled, so the idling
        // between sleeps is needed as well as the waiting.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
    }

    /**
     * The result is whatever PageManager shows now, and callers cast it to the screen they expect,
     * so opening the wrong page fails with a ClassCastException.
     */
    private static Object currentView() {
        return PageManager.getInstance().getCurrentView();
    }

    /** The texts of the shown views under v, laid out on a phone-sized screen. */
    private static String shownText(View v) {
        // A detached view has no window root to lay out, so it gives empty text and the contains
        // assertions fail instead of measuring the view alone.
        if (v.getParent() == null) {
            return "";
        }
        // Layout from the root at an exact 720 by 1280 gives lists a height, and a ListView only
        // creates its row views during layout, so without this step row texts would be missing.
        View root = v.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        return texts(v, new StringBuilder()).toString();
    }

    private static StringBuilder texts(View v, StringBuilder shown) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so text in hidden
        // footers or empty views is not reported.
        if (v.getVisibility() == View.VISIBLE) {
            if (v instanceof TextView) {
                // Each text ends with '|', so TextViews showing "a" and then "b" give "a|b|".
                shown.append(((TextView) v).getText()).append('|');
            }
            // The instanceof check is part of the loop condition, so a plain View runs no rounds.
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), shown);
            }
        }
        return shown;
    }

    @Before
    public void setUp() throws InterruptedException {
        // Started before the activity, so the requests made while the activity starts get answers.
        StubServer.start();
        BookStore.instance = null; // opened anew on this test's data folder
        // setup() drives the activity through create, start and resume and makes it visible, so
        // the first page exists once settle() returns.
        activity = Robolectric.buildActivity(GGBookMini.class).setup();
        settle();
    }

    private org.robolectric.android.controller.ActivityController<GGBookMini> activity;

    /** Leaving the reader resets its page manager, so the next test starts afresh. */
    @After
    public void leave() {
        activity.pause().stop().destroy();
    }

    @Test
    public void storePagesOpenByFunidAndShowWhatTheStandInServes() throws InterruptedException {
        // Each row pairs a funid and its extra query (the part after the first '&') with a text
        // that the page must show. A negative funid such as -1017 is opened as a local request.
        String[][] pages = {
            {"4460", "城南旧事录"}, {"4002&pty=1", "刀与酒"}, {"4003", "言情"}, {"4004&bty=1&titl=武侠", "青山剑客"},
            {"4006&specid=7", "青山剑客"}, {"4012", "游客"}, {"4457", "新书上架：刀与酒"}, {"4099", "未知页面"},
            {"-1017&from=4009&readbookid=101&readbookname=x&bpky=1", "第二章 小镇"},
        };
        // A page that the server answers with an error status is tried again, then the store page
        // tells of the failed network.
        String host = ReaderSettings.host;
        ReaderSettings.host = "stream.example"; // no stand-in answers there: 404
        try {
            PageManager.getInstance().open(UrlHelper.createHttpRequest(4099));
            settle();
        } finally {
            // Restored in finally, so a failing open cannot leave the host changed for the loop
            // below or for later tests.
            ReaderSettings.host = host;
        }
        // Only the latest toast is read, so the error toast must be the last one shown during that
        // settle.
        assertEquals(activity.get().getString(R.string.net_error_tip), ShadowToast.getTextOfLatestToast());
        for (String[] page : pages) {
            // For "4004&bty=1&titl=武侠", the first piece is "4004", which parses to 4004. The
            // substring after it, "&bty=1&titl=武侠", is appended to the request URL on the next
            // line.
            int funid = Integer.parseInt(page[0].split("&")[0]);
            NetRequest request = funid < 0 ? UrlHelper.createLocalRequest(funid) : UrlHelper.createHttpRequest(funid);
            request.setUrl(request.getUrl() + page[0].substring(page[0].split("&")[0].length()));
            PageManager.getInstance().open(request);
            settle();
            // A page that opened some other controller fails here, before its text is checked.
            assertEquals(funid, PageManager.getInstance().getCurrentController().getFunId());
            String shown = shownText((View) currentView());
            assertTrue(page[0] + ": " + shown, shown.contains(page[1]));
            // Each list the stand-in serves is one page long: none offers more.
            assertFalse(page[0] + ": " + shown, shown.contains("查看更多"));
        }
    }

    @Test
    public void searchFindsTheBookWhoseDetailPageAddsItToTheShelf() throws InterruptedException {
        // The local funid -1080 opens the search screen, which is cast to SearchBookView.
        PageManager.getInstance().open(UrlHelper.createLocalRequest(-1080));
        settle();
        SearchBookView search = (SearchBookView) currentView();
        search.input.setText("青山");
        search.findViewById(R.id.search_btn).performClick();
        settle();

        // The list has header views, so its adapter is a HeaderViewListAdapter, and
        // getWrappedAdapter reaches the BookListAdapter that holds the results.
        ListView list = ((ListViewExt) currentView()).getListView();
        BookListAdapter results = (BookListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // A section header row, then the one book whose name holds the keyword.
        assertEquals(2, results.getCount());
        // Index 1, because index 0 is the section header row.
        assertEquals("青山剑客", ((SearchItem) results.getItem(1)).title);

        // Position 2 here is a list position, one past the book's adapter index 1.
        results.onItemClick(list, null, 2, 0);
        settle();
        BookIntroductionView detail = ((BookIntroductionPageView) currentView()).getBookIntroductionView();
        // Checked before the tap, so the assertion after it shows that the tap added the book.
        assertNull(BookStore.getInstance().getBookByPath("ggbooknet/101"));
        detail.findViewById(R.id.add2bs_btn).performClick();
        assertEquals("青山剑客", BookStore.getInstance().getBookByPath("ggbooknet/101").bookName);

        assertEquals(View.VISIBLE, detail.findViewById(R.id.bookcover).getVisibility()); // the served cover

        // funid 4444 opens the shelf (BookshelfView), which moves the screen off the detail page.
        PageManager.getInstance().open(UrlHelper.createHttpRequest(4444));
        settle();
        // Leaving the detail page recycles its cover, and the page no longer hands that bitmap out.
        assertFalse(detail.getBookCover().getBitmap().isRecycled());
        // The shelf's first item is the book just added: id 101, with its name as the description.
        TabItemData onShelf = (TabItemData) BookListManager.getInstance().getTaskItems().get(0);
        assertEquals(101, onShelf.getId());
        assertEquals("青山剑客", onShelf.getDescription());
    }

    @Test
    public void shelfSortsNewestFirstAndDeletesTheTappedBook() throws InterruptedException {
        // Judging by the lookups below, books added under "101" and "102" are found under
        // "ggbooknet/101" and "ggbooknet/102".
        BookStore.getInstance().addBookByPath("101", "青山剑客");
        BookStore.getInstance().addBookByPath("102", "城南旧事录");
        PageManager.getInstance().open(UrlHelper.createHttpRequest(4444));
        settle();
        BookListManager shelf = BookListManager.getInstance();
        // Opening the shelf loads both stored books as task items.
        assertEquals(2, shelf.getTaskItems().size());

        // Synced books carry their update time as the subtitle; the newest comes first.
        for (Object item : shelf.getTaskItems()) {
            TabItemData book = (TabItemData) item;
            // Book 101 gets the earlier time and 102 the later one, so after sortItems book 102
            // must come first.
            book.setSubtitle(book.getId() == 101 ? "2026-11-28 09:00:00" : "2026-12-03 20:15:00");
        }
        shelf.sortItems();
        assertEquals(102, ((TabItemData) shelf.getTaskItems().get(0)).getId());

        ListView rows = (ListView) ((BookshelfView) currentView()).findViewById(R.id.bookShelf);
        // The delete icon is built here, not taken from a row. Its id del_iv and tag 1 are what
        // the adapter's onClick reads. After the sort, tag 1 is book 101, which the assertions
        // below expect to be gone.
        ImageView delete = new ImageView(rows.getContext());
        delete.setId(R.id.del_iv);
        delete.setTag(1);
        ((BookshelfAdapter) ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter()).onClick(delete);
        assertNull(BookStore.getInstance().getBookByPath("ggbooknet/101"));
        assertNotNull(BookStore.getInstance().getBookByPath("ggbooknet/102"));
        assertEquals(1, shelf.getTaskItems().size());
    }

    @Test
    public void leavingTheStoreAndTheShelfRecyclesNoSharedPlaceholderCover() throws InterruptedException {
        // Opens a store page, the shelf and another store page in turn, so each of the first two
        // is left before the check.
        for (int funid : new int[] {4002, 4444, 4460}) {
            PageManager.getInstance().open(UrlHelper.createHttpRequest(funid));
            settle();
        }
        // defaultCover is one drawable shared by every page, so any page that recycled its bitmap
        // would break the placeholder for all the others.
        Bitmap placeholder = ((BitmapDrawable) com.jb.ggbook.ui.ReaderSettings.defaultCover).getBitmap();
        assertFalse(placeholder.isRecycled());
    }

    /**
     * Counts the requests recorded by BooksHandler whose funid and pn parameters both equal the
     * given strings, adding 1 for each match.
     */
    private static int pagesAsked(String funid, String pn) {
        int asked = 0;
        for (Map<String, String> sent : ((BooksHandler) StubServer.start().handlerFor("books.example", "/")).received()) {
            asked += funid.equals(sent.get("funid")) && pn.equals(sent.get("pn")) ? 1 : 0;
        }
        return asked;
    }

    @Test
    public void aTopicAsksOnceForItsNextPageWhenTheFooterIsTappedAgainWhileItLoads() throws InterruptedException {
        NetRequest request = UrlHelper.createHttpRequest(4006);
        request.setUrl(request.getUrl() + "&specid=7");
        PageManager.getInstance().open(request);
        settle();
        ListView list = ((ListViewExt) currentView()).getListView();
        CategoryListAdapter topic = (CategoryListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Setting totalPages to 2 makes the footer offer a second page.
        topic.totalPages = 2; // as a topic of two pages, whose footer offers the second
        // Counted before the taps, so the final assertion measures only the requests these taps
        // cause.
        int asked = pagesAsked("4006", "2");
        // The footer's list position comes after every header row and every adapter row.
        int footer = list.getHeaderViewsCount() + topic.getCount();
        list.performItemClick(topic.loadMoreView, footer, 0);
        // The second tap comes before any settle(), so it lands while the first load is still
        // running.
        list.performItemClick(topic.loadMoreView, footer, 0);
        assertEquals(View.VISIBLE, topic.loadMoreView.getVisibility()); // still loading
        settle();
        // Exactly one more request for page 2, however many times the footer was tapped.
        assertEquals(asked + 1, pagesAsked("4006", "2"));
    }
}
