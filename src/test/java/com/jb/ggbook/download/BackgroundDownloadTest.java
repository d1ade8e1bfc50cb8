/*
 * Covers two background download paths. The first points ReaderSettings.host at a local socket
 * that answers every request with text that is not HTTP. It keeps calling readCachedChapter until
 * a second request arrives, showing that a new download goes out after the failed one. The second
 * holds the download of cover101 inside a ResponseCache hook and checks that a later batch for
 * cover102 sends no second request for cover101 while that download is held.
 */
package com.jb.ggbook.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.jb.bookdb.BookStore;
import com.jb.ggbook.image.download.DownloadListener2;
import com.jb.ggbook.image.download.ImageDownloadManager;
import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.ui.ReaderSettings;

import java.io.File;
import java.io.IOException;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/** The reader's background downloads: a book's chapters, and covers one at a time. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BackgroundDownloadTest {

    @Test
    public void aChapterDownloadCanceledByAReplyThatIsNotHttpLeavesTheQueue() throws Exception {
        StubServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BookStore.instance = null;
        Robolectric.buildActivity(GGBookMini.class).setup();
        BookStore.getInstance().addBookByPath("102", "城南旧事录");
        AtomicInteger replies = new AtomicInteger();
        String host = ReaderSettings.host;
        // The book store's place is taken by a server whose every reply is not HTTP.
        try (ServerSocket server = new ServerSocket(0)) {
            new Thread(() -> {
                while (true) {
                    // Port 0 took any free port. Reading up to 4096 bytes consumes the request
                    // before the reply is written and counted.
                    try (Socket s = server.accept()) {
                        s.getInputStream().read(new byte[4096]);
                        s.getOutputStream().write("not http\r\n\r\n".getBytes());
                        replies.incrementAndGet();
                    } catch (IOException e) {
                        // An accept that fails, as it does once the try block closes the server,
                        // ends the thread.
                        return;
                    }
                }
            }).start();
            // Swapped only inside the try, so the finally block always puts the previous host
            // back.
            ReaderSettings.host = "127.0.0.1:" + server.getLocalPort();
            // Reading on queues the book's download again once the canceled one has gone.
            for (int i = 0; i < 50 && replies.get() < 2; i++) {
                // Up to 50 passes 100 ms apart (about 5 seconds), each reading chapter 1 of book
                // 102, stopping as soon as two replies have been counted.
                BookCacheManager.getInstance().readCachedChapter("ggbooknet/102", 102, 1);
                Thread.sleep(100);
            }
        } finally {
            ReaderSettings.host = host;
        }
        assertTrue(replies.get() >= 2);
    }

    /** A fresh manager: reset() drops the running one along with its id map. */
    private static void resetImageManager() throws IOException {
        // createNewFile leaves an existing ID_MAP.txt untouched and creates an empty one only when
        // none is there, so a map file exists when reset() runs.
        new File(GGBookMini.getInstance().getCoverCachePath(), "ID_MAP.txt").createNewFile();
        ImageDownloadManager.reset();
    }

    @Test
    public void aBatchOfCoversWaitsForTheCoverBeingDownloaded() throws Exception {
        Robolectric.buildActivity(GGBookMini.class).get();
        StubServer.start();
        resetImageManager();
        // Both covers are deleted from the cover cache, so each one has to be downloaded.
        new File(GGBookMini.getInstance().getCoverCachePath(), "cover101").delete();
        new File(GGBookMini.getInstance().getCoverCachePath(), "cover102").delete();
        // Each fetch of cover101 is counted and held until the end.
        AtomicInteger fetches = new AtomicInteger();
        CountDownLatch hold = new CountDownLatch(1);
        // HttpURLConnection consults the default ResponseCache before going to the network.
        // Returning null is a cache miss, so every request still goes out, but a request for
        // cover101 first blocks here until hold is released.
        ResponseCache.setDefault(new ResponseCache() {
            public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) throws IOException {
                if (uri.toString().contains("imgids=cover101")) {
                    fetches.incrementAndGet();
                    try {
                        hold.await();
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                }
                return null;
            }

            public CacheRequest put(URI uri, URLConnection conn) {
                return null;
            }
        });
        DownloadListener2 listener = (code, bookId, imgId, bitmap) -> { };
        try {
            ImageDownloadManager.getInstance().requestDownload("101", "cover101", listener);
            // Waits up to 5 seconds for the first cover101 fetch to reach the hook, so the batch
            // below is requested while that fetch is held.
            for (int i = 0; i < 50 && fetches.get() == 0; i++) {
                Thread.sleep(100);
            }
            ImageDownloadManager.getInstance().requestImages(Arrays.asList(true), Arrays.asList("102"),
                    Arrays.asList("cover102"), listener, true, 0, 1);
            // Gives the batch a second to run. A second fetch of cover101 in that time would raise
            // the count to 2.
            Thread.sleep(1000);
            assertEquals(1, fetches.get());
        } finally {
            // Releasing the hold lets the blocked fetch end. The default cache is then cleared and
            // the manager reset, so later tests do not inherit the held download.
            hold.countDown();
            ResponseCache.setDefault(null);
            resetImageManager();
        }
    }
}
