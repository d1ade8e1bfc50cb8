package com.jb.ggbook.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;

import com.jb.ggbook.api.response.BookBagList;
import com.jb.ggbook.api.response.BookContent;
import com.jb.ggbook.api.response.BookList;
import com.jb.ggbook.api.response.DirList;
import com.jb.ggbook.api.response.FeeListResponse;
import com.jb.ggbook.api.response.MessageListResponse;
import com.jb.ggbook.api.response.RecListResponse;
import com.jb.ggbook.api.response.TypeListResponse;
import com.jb.ggbook.api.response.UserInfoResponse;
import com.jb.ggbook.api.response.model.BookDetail;
import com.jb.ggbook.page.CommonPage;
import com.jb.ggbook.page.PopupPage;
import com.jb.ggbook.page.ToastPage;
import com.jb.ggbook.protocol.Control;
import com.jb.ggbook.protocol.model.PairControl;
import com.jb.ggbook.protocol.model.TextControl;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The reader's parsers read each control that the book store stand-in serves. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StoreProtocolTest {

    /**
     * Gathers the controls passed to onParserDataSuccess in arrival order; page returns a copy, so
     * a later parse cannot change a list already handed back.
     */
    private final List<Control> controls = new ArrayList<>();
    /**
     * Records start, finish and each failure with its type byte so the order of callbacks can be
     * checked; page never clears it.
     */
    private final List<String> events = new ArrayList<>();
    private final ParserListener listener = new ParserListener() {
        public void onParserStart() { events.add("start"); }
        public void onParserDataSuccess(Control control) { controls.add(control); }
        public void onParserFinish() { events.add("finish"); }
        public void onParserFailure(byte failureType) { events.add("failure " + failureType); }
    };

    @Before
    public void setUp() {
        StubServer.start();
    }

    /**
     * Reads the whole reply into memory so the same bytes can be parsed whole or cut short. The
     * query is appended as given, so callers percent-encode it themselves, as the search query
     * does.
     */
    private byte[] fetch(String query) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://books.example/book60/page.jsp?" + query).openConnection();
        try (InputStream in = conn.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** Parses one store page as the reader does (parser type 1) and returns its controls. */
    private List<Control> page(String query) throws IOException {
        controls.clear();
        // The parser does its work inside the constructor, calling the listener as it reads, so
        // the object itself is not kept.
        new EntryListParser(new DataInputStream(new ByteArrayInputStream(fetch(query))), listener);
        return new ArrayList<>(controls);
    }

    @Test
    public void storePagesParseIntoTheirControls() throws IOException {
        // Controls are taken by position: get(0) is the first control the page produced, cast to
        // the class the test expects for that funid.
        BookList rank = (BookList) page("funid=4002&pty=2&pn=1").get(0);
        assertEquals(20002, rank.getType());
        assertEquals(3, rank.getTotal());
        assertEquals(102, ((BookDetail) rank.getItems().get(0)).getBookId());
        assertEquals("cover102", rank.getItem(0).getImageId());

        TypeListResponse types = (TypeListResponse) page("funid=4003").get(0);
        assertEquals(2, types.getTypes().size());
        assertEquals(2, ((BookList) page("funid=4004&bty=1&pn=1").get(0)).getCount());
        assertEquals("刀与酒", ((BookDetail) ((BookList) page("funid=4024&k=%E5%88%80&pn=1").get(0)).getItems().get(0)).getBookName());
        assertEquals(20005, page("funid=4006&specid=7&fy=1").get(0).getType());

        // With ps=2 the reply carries two entries while getTotal still reports all four chapters
        // of book 101.
        DirList dirs = (DirList) page("funid=4008&bookid=101&pn=1&ps=2").get(0);
        assertEquals(4, dirs.getTotal());
        assertEquals(2, dirs.getDirs().size());

        BookContent chapter = (BookContent) page("funid=4009&bookid=102&p=2").get(0);
        assertEquals("第二章 来信", chapter.getPname());
        assertEquals(2, chapter.getChapterTotal());
        assertTrue(chapter.getContent().startsWith("第二天"));

        assertEquals(3, ((RecListResponse) page("funid=4460").get(0)).getRecs().size());
        assertEquals("游客", ((UserInfoResponse) page("funid=4012").get(0)).getUserInfo().getUserName());
        assertEquals(20011, page("funid=4014&pn=1").get(0).getType());
        assertEquals(2, ((MessageListResponse) page("funid=4457&pn=1").get(0)).getMessages().size());
        // This funid yields two controls, so the page is fetched and parsed once for each type
        // checked.
        assertEquals(Arrays.asList(20017, 20019), Arrays.asList(page("funid=4458").get(0).getType(), page("funid=4458").get(1).getType()));
        assertEquals("已取消自动续订", ((ToastPage) page("funid=4023&auto=2").get(0)).getMessage());
        assertEquals("充值服务暂不可用", ((PopupPage) page("funid=4022").get(0)).getBody());
        assertEquals(1, ((CommonPage) page("funid=4999").get(0)).getItems().size());
        // Only the first two events are checked, because events is never cleared in this test and
        // holds the callbacks of every parse above.
        assertEquals(Arrays.asList("start", "finish"), events.subList(0, 2));
    }

    @Test
    public void pricedChapterAnswersItsFeeListUnpaid() throws IOException {
        FeeListResponse fees = (FeeListResponse) page("funid=4009&bookid=101&p=4").get(0);
        assertEquals(20008, fees.getType());
        assertEquals(2, fees.getFeeList().size());
    }

    @Test
    public void postedShelfAndReadBooksAreKeptOnTheUsersShelf() throws IOException {
        page("funid=4456&gg=u7&bookids=102");
        page("funid=4009&gg=u7&bookid=103&p=1");
        BookBagList shelf = (BookBagList) page("funid=4444&gg=u7").get(0);
        assertEquals(3, shelf.getItems().size());
        // The other user's shelf still has a single book, so the added ones are kept per gg value.
        assertEquals(1, ((BookBagList) page("funid=4444&gg=other").get(0)).getItems().size());
    }

    @Test
    public void recordsBesideEntryListsAndBrokenStreams() throws IOException {
        controls.clear();
        // Version and image replies are not entry lists, so each goes to its own parser instead of
        // through page.
        new VersionInfoParser(new DataInputStream(new ByteArrayInputStream(fetch("funid=-1"))), listener);
        assertEquals(3, ((PairControl) controls.get(0)).getKey()); // no newer version than the client's
        controls.clear();
        new ByteChunkParser(new DataInputStream(new ByteArrayInputStream(fetch("funid=26&imgids=cover101"))), listener);
        TextControl cover = (TextControl) controls.get(0);
        assertEquals("cover101", cover.getText());
        // The image bytes in the control still decode as a 30-pixel-wide bitmap, so the parser
        // passes them on intact.
        assertEquals(30, BitmapFactory.decodeByteArray(cover.getData(), 0, cover.getData().length).getWidth());

        byte[] page = fetch("funid=4002&pty=1&pn=1");
        events.clear();
        // Dropping the last five bytes cuts the final record short, and the parser reports failure
        // type 4 between start and finish.
        new EntryListParser(new DataInputStream(new ByteArrayInputStream(page, 0, page.length - 5)), listener);
        assertEquals(Arrays.asList("start", "failure 4", "finish"), events);

        // A cut-off account answer (parser type 5, JSON) is a failure too, not a signed-in user.
        byte[] login;
        try (InputStream in = new URL("http://accounts.example/JsonApi/Login.aspx?uid=1&pw=x").openStream()) {
            login = in.readAllBytes();
        }
        events.clear();
        // The dispatcher picks the parser from the type byte; type 5 reads the cut JSON reply and
        // reports failure 5.
        ParserDispatcher.getInstance().dispatch(new DataInputStream(new ByteArrayInputStream(login, 0, login.length - 5)), (byte) 5, listener);
        assertEquals(Arrays.asList("start", "failure 5", "finish"), events);

        // A connection that drops mid-reply fails an image (type 7) and a text (type 11) alike.
        InputStream dropped = new InputStream() {
            // Every read throws, so a SequenceInputStream yields the real reply first and then
            // fails, as a reset connection would.
            public int read() throws IOException { throw new IOException("connection reset"); }
        };
        events.clear();
        ParserDispatcher.getInstance().dispatch(new DataInputStream(new SequenceInputStream(new ByteArrayInputStream(cover.getData()), dropped)), (byte) 7, listener);
        // Text type 11, given the login reply and then the drop, reports failure 5 rather than its
        // own type byte, as the expected list shows.
        ParserDispatcher.getInstance().dispatch(new DataInputStream(new SequenceInputStream(new ByteArrayInputStream(login), dropped)), (byte) 11, listener);
        assertEquals(Arrays.asList("start", "failure 7", "finish", "start", "failure 5", "finish"), events);
    }
}
