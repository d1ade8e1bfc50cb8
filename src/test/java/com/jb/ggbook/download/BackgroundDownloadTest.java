package com.jb.ggbook.download;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.jb.bookdb.BookStore;
import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.ui.ReaderSettings;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/** The reader's background downloads of a book's chapters. */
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
                    try (Socket s = server.accept()) {
                        s.getInputStream().read(new byte[4096]);
                        s.getOutputStream().write("not http\r\n\r\n".getBytes());
                        replies.incrementAndGet();
                    } catch (IOException e) {
                        return;
                    }
                }
            }).start();
            ReaderSettings.host = "127.0.0.1:" + server.getLocalPort();
            // Reading on queues the book's download again once the canceled one has gone.
            for (int i = 0; i < 50 && replies.get() < 2; i++) {
                BookCacheManager.getInstance().readCachedChapter("ggbooknet/102", 102, 1);
                Thread.sleep(100);
            }
        } finally {
            ReaderSettings.host = host;
        }
        assertTrue(replies.get() >= 2);
    }
}
