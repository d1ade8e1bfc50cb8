/*
 * Exercises ReaderControl without a real book or host. MemoryBook serves three generated chapters,
 * and host() answers FormatControl calls through a dynamic proxy that records stored items in
 * saved and notice codes in notices. setUp binds both to the control returned by getInstance.
 * open() then picks a view mode from ReaderConfig.fontStyle, reopens chapter 0 and attaches the
 * matching view. After that, tests turn pages with the volume keys, run settle() to finish the
 * animation and read the first shown line with position().
 */
package com.jb.book.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Looper;

import com.jb.book.readerui.FlipBookView;
import com.jb.book.readerui.GestureBookView;
import com.jb.book.readerui.ReaderEventListener;
import com.jb.book.readerui.ScrollBookView;
import com.jb.book.readerui.ThemeStyle;
import com.jb.book.render.BookRenderer;
import com.jb.book.render.model.BookPosition;
import com.jb.book.render.model.ChapterData;
import com.jb.book.render.model.ChapterInfo;
import com.jb.book.render.model.ChapterList;
import com.jb.book.render.model.PageSize;
import com.jb.book.render.model.RenderPage;
import com.jb.book.render.model.RenderStyle;
import com.jb.book.settings.Counters;
import com.jb.book.settings.ReaderConfig;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReaderEngineTest {

    /** A three-chapter book held in memory, one part per chapter. */
    static class MemoryBook extends BookRenderer {
        MemoryBook() {
            // The first argument 7 equals the bookId set on every generated chapter and the id in
            // the host's RenderPage. The bookmark test reads this id back as the first argument of
            // the last host call.
            super(7, 2, null);
        }

        /**
         * Ids outside 0..2 give null, so getNextChapter on chapter 2 and getPrevChapter on chapter
         * 0 both return null. Each chapter is 25 newline-terminated lines of text.
         */
        ChapterData chapter(int id) {
            if (id < 0 || id > 2) {
                return null;
            }
            StringBuilder text = new StringBuilder();
            for (int p = 0; p < 25; p++) {
                text.append("Chapter ").append(id).append(" paragraph ").append(p)
                        .append(" tells what happened next in some words.\n");
            }
            ChapterData data = new ChapterData();
            data.bookId = 7;
            data.chapterId = id;
            data.data = text.toString();
            return data;
        }

        public ChapterData getNextChapter(ChapterData c) { return chapter(c.chapterId + 1); }
        public ChapterData getPrevChapter(ChapterData c) { return chapter(c.chapterId - 1); }
        /**
         * Every chapter answers true to both isLastChapter and isFirstChapter, whatever its id.
         */
        public boolean isLastChapter(ChapterData c) { return true; }
        public boolean isFirstChapter(ChapterData c) { return true; }
        public ChapterData locateChapter(int chapter, int part) { return chapter(chapter); }
        /**
         * Progress maps to a chapter by truncation: 0.5 * 3 = 1.5 gives chapter 1, while a
         * progress of 1.0 gives 3, which returns null.
         */
        public ChapterData locateChapter(float progress) { return chapter((int) (progress * 3)); }
        /**
         * Reverses the mapping above, with 1500 offset units per chapter: chapter 1 at offset 750
         * gives (1 + 0.5) / 3 = 0.5.
         */
        public float getScale(int chapter, int offset) { return (chapter + offset / 1500f) / 3; }
        public String getText(int chapter, int offset) { return "Chapter " + chapter; }
        public boolean canRender() { return true; }
        public boolean isReady() { return true; }
        public ChapterList getStatus() { return null; }
        public void release() { }
        public void setPageIndex(int idx) { }
        public int[] getPageBounds(float scale) { return null; }
        public void close() { }
        public void reload() { }
        public Bitmap getBitmap() { return null; }
        public Bitmap renderBitmap(PageSize s, int w, int hw, int rh, int ph) { return null; }
    }

    /**
     * Argument arrays of every addText, drawLine and drawText call on the host, in call order.
     */
    final List<Object[]> saved = new ArrayList<Object[]>();
    /**
     * The second argument of each postMessage call, in call order.
     */
    final List<Integer> notices = new ArrayList<Integer>();
    ReaderControl control;

    /** The host page: keeps bookmarks and notes in memory and records notices. */
    FormatControl host() {
        // Only the method names listed in the switch get real answers. Any other FormatControl
        // method returns null.
        return (FormatControl) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {FormatControl.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "addText":
                            saved.add(args);
                            // The new list size is returned as the id of the stored item, so ids
                            // count up from 1 across all recorded calls.
                            return saved.size();
                        case "drawLine":
                        case "drawText":
                            saved.add(args);
                            return null;
                        case "getBookmarkPage":
                            // Uses the same 7 and 2 that MemoryBook passes to its superclass,
                            // under a fixed name and path.
                            return new RenderPage(7, "book", "/book.txt", 2, 0);
                        case "getLabelStyle":
                            return new RenderStyle(7, "book", "/book.txt", 2);
                        case "postMessage":
                            notices.add((Integer) args[1]);
                            return null;
                        case "getContext":
                            return RuntimeEnvironment.getApplication();
                        case "isReady":
                        case "isAnimating":
                            return false;
                        default:
                            return null;
                    }
                });
    }

    @Before
    public void setUp() {
        // Set to the same 320 by 480 size that the views in open() are built with.
        Counters.countA = 320;
        Counters.countB = 480;
        ReaderControl.runInline = true;
        control = ReaderControl.getInstance();
        // The listener and provider are set again before every test because the control comes from
        // getInstance rather than being built here.
        control.setListener(host());
        control.setPageProvider(new MemoryBook());
    }

    ReaderEventListener open(int fontStyle) {
        // fontStyle selects the reader. 1 gives a ReadingHost shown in a ScrollBookView, 0 a
        // PageManager with a FlipBookView, and any other value a PageManager with a
        // GestureBookView. switchViewMode has to run after fontStyle is set, because the casts
        // below depend on the reader it produced.
        ReaderConfig.fontStyle = fontStyle;
        control.switchViewMode();
        // Closing first makes each open() start again from chapter 0, even when a test opens the
        // book a second time in another mode.
        control.closeBook();
        control.openChapter(new MemoryBook().chapter(0), true);
        Context context = RuntimeEnvironment.getApplication();
        // The text area inside the configured margins, passed to every view type.
        Rect rect = new Rect(ReaderConfig.marginLeft, ReaderConfig.marginTop,
                ReaderConfig.marginLeft + ReaderConfig.contentWidth, ReaderConfig.marginTop + ReaderConfig.contentHeight);
        ThemeStyle theme = new ThemeStyle(0);
        android.view.View view;
        if (1 == fontStyle) {
            ReadingHost host = (ReadingHost) control.getView();
            view = new ScrollBookView(context, host, null, theme, 320, 480, rect, ReaderConfig.textSize,
                    ReaderConfig.smallTextSize, host.getPages(), host.getCurrentIndex(), true, Typeface.DEFAULT);
        } else {
            PageManager manager = (PageManager) control.getView();
            view = 0 == fontStyle
                    ? new FlipBookView(context, manager, null, theme, 320, 480, rect, ReaderConfig.textSize,
                            ReaderConfig.smallTextSize, manager.getPrePageData(), manager.getCurrPageData(),
                            manager.getNextPageData(), false, Typeface.DEFAULT)
                    : new GestureBookView(context, manager, null, theme, 320, 480, rect, ReaderConfig.textSize,
                            ReaderConfig.smallTextSize, manager.getPrePageData(), manager.getCurrPageData(),
                            manager.getNextPageData(), false, Typeface.DEFAULT);
        }
        control.attachView(view);
        // The view is returned as a ReaderEventListener so tests can send volume-key page turns to
        // it.
        return (ReaderEventListener) view;
    }

    /** Lets the turn animation run to its end; the slide view moves on draw passes. */
    static void settle(ReaderEventListener view) {
        // 100 passes of 50 ms advance the main looper by 5 seconds in total, calling computeScroll
        // after each pass so a scrolling view keeps moving.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            ((android.view.View) view).computeScroll();
        }
    }

    /** The chapter and offset of the first line shown. */
    String position(ReaderEventListener view) {
        // The scroll view indexes one continuous list of lines by getShowStartLine. The paged
        // readers keep a list of line lists, indexed first by curLine and then by curIndex.
        if (view instanceof ScrollBookView) {
            PageItem item = (PageItem) ((ReadingHost) control.getView()).getPages().get(((ScrollBookView) view).getShowStartLine());
            return item.start + ":" + item.startOffset;
        }
        PageManager manager = (PageManager) control.getView();
        PageItem item = (PageItem) ((List) manager.lines.get(manager.curLine)).get(manager.curIndex);
        return item.start + ":" + item.startOffset;
    }

    @Test
    public void aChapterTurnsForwardAndBackInEachMode() {
        // Each mode reopens the book through open(), so every pass starts again at 0:0.
        for (int mode : new int[] {0, 2, 1}) {
            ReaderEventListener view = open(mode);
            String first = position(view);
            assertEquals("mode " + mode, "0:0", first);
            view.volumeDownPage();
            settle(view);
            String second = position(view);
            // The forward turn must move the first shown line, and the turn back must then land on
            // exactly the starting line, not just the same chapter.
            assertFalse("mode " + mode, first.equals(second));
            view.volumePrevPage();
            settle(view);
            assertEquals("mode " + mode, first, position(view));
        }
    }

    @Test
    public void turningPastAChapterEndLoadsTheNextChapterAndStopsAtTheBookEnd() {
        ReaderEventListener view = open(0);
        int turns = 0;
        // turns++ < 100 caps this search at 100 page turns. The count carries on into the loop
        // below, whose cap of 300 covers both loops together.
        while (!position(view).startsWith("1:") && turns++ < 100) {
            view.volumeDownPage();
            settle(view);
        }
        assertEquals("1:0", position(view));
        // One turn back from the first page of chapter 1 must go into chapter 0.
        view.volumePrevPage();
        settle(view);
        assertTrue(position(view).startsWith("0:"));
        // Stops only on a page of chapter 2 that the PageManager also reports as the end.
        while (!position(view).startsWith("2:") || !((PageManager) control.getView()).isAtEnd()) {
            assertTrue(turns++ < 300);
            view.volumeDownPage();
            settle(view);
        }
        notices.clear();
        // Asking for more at the end keeps chapter 2 as the last loaded chapter, since chapter(3)
        // is null, and posts exactly one notice, with code 3.
        control.requestNext(true);
        assertEquals(2, ((ChapterData) control.getView().pages.get(control.getView().pages.size() - 1)).chapterId);
        assertEquals(java.util.Arrays.asList(3), notices);
    }

    @Test
    public void adjacencyFollowsPartsAndChapterEnds() {
        MemoryBook book = new MemoryBook();
        ChapterData first = book.chapter(0);
        ChapterData next = book.chapter(1);
        // Expected results: chapter 0 followed by chapter 1 counts, the reverse order does not, a
        // different pageIndex breaks the match, the same chapter id counts again, and a different
        // bookId breaks it.
        assertTrue(book.isSamePage(first, next));
        assertFalse(book.isSamePage(next, first));
        next.pageIndex = 1;
        assertFalse(book.isSamePage(first, next));
        next.chapterId = 0;
        assertTrue(book.isSamePage(first, next));
        next.bookId = 8;
        assertFalse(book.isSamePage(first, next));
    }

    @Test
    public void aBookmarkIsStoredOncePerPageAndMarksThePage() {
        open(0);
        AbstractReader reader = control.getView();
        // The first toggle adds a bookmark at offset 0 with length 0 and passes book id 7 to the
        // host as the first argument of the last recorded call.
        assertTrue(reader.toggleBookmark());
        List bookmarks = control.getRecordList();
        assertEquals(1, bookmarks.size());
        BookPosition bookmark = (BookPosition) bookmarks.get(0);
        assertEquals(0, bookmark.offset);
        assertEquals(0, bookmark.length);
        assertEquals(7, saved.get(saved.size() - 1)[0]);
        // A second toggle on the same page returns false, leaves the record count at 1 and ends
        // with notice 4.
        assertFalse(reader.toggleBookmark());
        assertEquals(1, control.getRecordList().size());
        assertEquals(Integer.valueOf(4), notices.get(notices.size() - 1));

        // In scroll mode the toggle sets the selected flag of the first shown line.
        ReaderEventListener view = open(1);
        assertTrue(control.getView().toggleBookmark());
        List lines = ((ReadingHost) control.getView()).getPages();
        assertTrue(((PageItem) lines.get(((ScrollBookView) view).getShowStartLine())).selected);
    }

    @Test
    public void aNoteIsStoredAndDrawnOnItsLinesUntilRemoved() {
        open(0);
        ChapterInfo note = control.addAnnotation("Chapter 0", 0, 0, 0, 0, 0, 9, ReaderConfig.highlightColor, "remark", null);
        assertSame(note, control.findAnnotation(note.index));
        // The remark is the twelfth argument the host receives, which is index 11 of the recorded
        // array.
        assertEquals("remark", saved.get(saved.size() - 1)[11]);
        // The link is looked up only after updateViewConfig, which the test expects to place the
        // note on the current first line.
        control.updateViewConfig();
        PageManager manager = (PageManager) control.getView();
        PageItem line = (PageItem) ((List) manager.lines.get(manager.curLine)).get(manager.curIndex);
        TextLine link = line.findLink(note.index);
        assertNotNull(link);
        // The link carries the note's color as startCol.
        assertEquals(ReaderConfig.highlightColor, link.startCol);
        control.setAnnotationText(note.index, "changed");
        // The new text shows on the same PageItem without another layout pass.
        assertEquals("changed", line.findLink(note.index).text);
        control.removeAnnotation(note.index);
        assertNull(control.findAnnotation(note.index));
    }
}
