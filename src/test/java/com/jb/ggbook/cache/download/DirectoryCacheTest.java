/*
 * Checks the card cache of chapter directory pages. A DownloadTask's page is fetched from
 * StubServer, parsed with EntryListParser and saved, then served back through loadFromCache to
 * page callbacks. A damaged file makes both loadFromCache and isCached fail. A second test feeds
 * PageFileStore a stream that breaks partway through and expects no file to be left behind.
 */
package com.jb.ggbook.cache.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.jb.ggbook.api.response.DirList;
import com.jb.ggbook.cache.PageFileStore;
import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.parser.EntryListParser;
import com.jb.ggbook.parser.ParserListener;
import com.jb.ggbook.protocol.Control;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/** A chapter directory page from the store is kept on the card and served from there next time. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DirectoryCacheTest {

    @Test
    public void directoryPageIsKeptOnDiskAndReadBack() throws IOException {
        Robolectric.buildActivity(GGBookMini.class).get();
        // The cache lives on external storage, so the storage must report as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StubServer.start();
        DownloadTask task = new DownloadTask("101", "1", null, false);
        final List<Control> parsed = new ArrayList<>();
        // The page is parsed from the URL the task itself builds, and the first parsed Control is
        // the DirList that is handed to the task.
        new EntryListParser(new DataInputStream(new URL(task.buildUrl()).openStream()), new ParserListener() {
            public void onParserStart() { }
            public void onParserDataSuccess(Control control) { parsed.add(control); }
            public void onParserFinish() { }
            public void onParserFailure(byte failureType) { }
        });
        assertFalse(task.isCached());
        task.setParseResult((DirList) parsed.get(0));
        // isCached turns true only once saveToDisk has written the file.
        task.saveToDisk();
        assertTrue(task.isCached());

        final List<Object> pages = new ArrayList<>();
        List<PageCallback> callbacks = new ArrayList<>();
        // The callback keeps only total and names, so pages holds the total at index 0 and the
        // name list at index 1.
        callbacks.add((type, bookId, total, firstIndex, count, names, types, updateTime) -> {
            pages.add(total);
            pages.add(names);
        });
        assertTrue(DownloadTask.loadFromCache("101", "1", callbacks));
        // The stub directory has 4 entries, and the first name shows that the text survived the
        // round trip.
        assertEquals(4, pages.get(0));
        assertEquals("第一章 下山", ((List) pages.get(1)).get(0));

        // The file saved for book 101, page 1, at GGBook/files/<book>/d/<page>, is overwritten
        // with a single byte that loadFromCache must reject.
        File file = new File(Environment.getExternalStorageDirectory(), "GGBook/files/101/d/1");
        try (FileWriter broken = new FileWriter(file)) {
            broken.write("x");
        }
        assertFalse(DownloadTask.loadFromCache("101", "1", callbacks));
        // After the failed read, isCached also reports false.
        assertFalse(task.isCached());
    }

    @Test
    public void aChapterPageCutOffMidDownloadLeavesNoFile() throws IOException {
        Robolectric.buildActivity(GGBookMini.class).get();
        // Yields the UTF-8 bytes of the chapter heading, then fails on the next read as a dropped
        // connection would.
        InputStream dropped = new SequenceInputStream(new ByteArrayInputStream("第一章".getBytes("UTF-8")), new InputStream() {
            public int read() throws IOException { throw new IOException("connection reset"); }
        });
        // savePage is expected to absorb the read failure, because an IOException thrown from here
        // would fail the test.
        PageFileStore.savePage(104, 1, new DataInputStream(dropped));
        // No file is left, so the page is fetched again rather than read back blank.
        assertFalse(new File(PageFileStore.getPagePath(104, 1)).exists());
    }
}
