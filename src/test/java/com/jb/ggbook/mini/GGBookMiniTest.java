package com.jb.ggbook.mini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.jb.bookdb.BookStore;
import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.ui.PageManager;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.jsoup.Jsoup;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.accounts.PaymentsHandler;

/** The reader's jobs, from the side menu's start of GGBookMini, on the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class GGBookMiniTest {

    private ActivityController<GGBookMini> activity;

    /** Starts the reader as the side menu does, and lets the first pages load. */
    GGBookMini start() throws Exception {
        StubServer.start();
        // A first start: the local book store is opened anew on this test's (empty) data folder.
        BookStore.instance = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GGBookMini.class);
        activity = Robolectric.buildActivity(GGBookMini.class, intent).setup();
        settle();
        return activity.get();
    }

    /** Leaving the reader resets its page and task managers, as on the device. */
    @After
    public void leave() {
        activity.pause().stop().destroy();
    }

    /** Runs the main looper while the page tasks answer on their threads. */
    public static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }

    /** Settles until the page opens (a slow machine may take a few turns), then checks it. */
    static void awaitPage(int expected) throws Exception {
        settle();
        for (int i = 0; i < 10 && funid() != expected; i++) {
            settle();
        }
        assertEquals(expected, funid());
    }

    static View page() {
        return PageManager.getInstance().getCurrentView();
    }

    static int funid() {
        return PageManager.getInstance().getCurrentController().getFunId();
    }

    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                out.append(((TextView) view).getText()).append('|');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out.toString();
    }

    @Test
    public void openedFromTheSideMenuItShowsTheStoreAndTheShelf() throws Exception {
        GGBookMini reader = start();
        assertEquals(4460, funid());
        assertTrue(texts(page()), texts(page()).contains("推荐|青山剑客|林木"));

        // No update notice over the store (the stand-in has no newer version): back goes to the shelf.
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        // A guest's shelf is the local one: empty until a book is added.
        assertEquals(4444, funid());
        assertTrue(texts(page()), texts(page()).startsWith("书架|"));
    }

    @Test
    public void theUserCentreOpensARechargePageThatEndsUnpaid() throws Exception {
        GGBookMini reader = start();
        reader.findViewById(R.id.tvAccount).performClick();
        awaitPage(4012);
        assertTrue(texts(page()).contains("游客"));

        page().findViewById(R.id.chongzhibutton).performClick();
        settle();
        WebView web = (WebView) page().findViewById(R.id.webview);
        String link = Jsoup.connect(shadowOf(web).getLastLoadedUrl()).get().select("a").first().attr("href");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        settle();
        ViewGroup amounts = (ViewGroup) page().findViewById(R.id.pay_layout);
        assertEquals("2元（200阅点）", ((TextView) amounts.getChildAt(0)).getText().toString());

        // The phone-bill payment goes through the carrier's wap access point.
        ConnectivityManager connectivity = (ConnectivityManager) reader.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity.getActiveNetworkInfo()).setExtraInfo("cmwap");
        amounts.getChildAt(0).performClick();
        settle();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("未支付"));
        PaymentsHandler payments = (PaymentsHandler) StubServer.start().handlerFor("payments.example", "/");
        assertEquals("unpaid", payments.orders().get(0).get("state"));
    }

    @Test
    public void aBookFoundBySearchIsShelvedReadAcrossAChapterAndItsContentsOpen() throws Exception {
        GGBookMini reader = start();
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SEARCH));
        awaitPage(-1080);
        ((android.widget.EditText) page().findViewById(R.id.input)).setText("城南");
        page().findViewById(R.id.search_btn).performClick();
        settle();
        android.widget.ListView results = ((com.jb.ggbook.ui.component.ListViewExt) page()).getListView();
        results.performItemClick(results.getChildAt(2), 2, 2);
        awaitPage(-1013);
        page().findViewById(R.id.add2bs_btn).performClick();
        settle();
        assertEquals("已加入书架", ((TextView) page().findViewById(R.id.add2bs_btn)).getText().toString());
        com.jb.ggbook.ui.ReaderSettings.setPageMode("仿真翻页"); // flip mode and volume keys turning pages,
        com.jb.ggbook.ui.ReaderSettings.volumeSwitch = true; // as the settings page sets them
        page().findViewById(R.id.button_left).performClick();
        awaitPage(4009);
        // At the end of chapter 1 a page turn fetches chapter 2 from the store, the next shows it.
        com.jb.book.control.ReaderControl engine = com.jb.book.control.ReaderControl.getInstance();
        assertTrue(engine.getRecord().name.startsWith("巷口"));
        for (int i = 0; i < 5 && !engine.getRecord().name.startsWith("第二天"); i++) {
            reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
            settle();
        }
        assertTrue(engine.getRecord().name, engine.getRecord().name.startsWith("第二天"));
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        reader.findViewById(R.id.ivDir).performClick();
        awaitPage(-1017);
        assertTrue(texts(page()), texts(page()).contains("第二章 来信"));
        // A chapter tapped in the contents opens in the reader; before its first page is the notice.
        android.widget.ListView chapters = (android.widget.ListView) ((ViewGroup) page().findViewById(R.id.view_box)).getChildAt(0);
        chapters.performItemClick(chapters.getChildAt(1), 1, 1);
        awaitPage(4009);
        assertTrue(engine.getRecord().name, engine.getRecord().name.startsWith("巷口"));
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        settle();
        assertEquals("已经是第一章了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pagesTurnOneByOneAcrossChaptersAndBack() throws Exception {
        GGBookMini reader = start();
        com.jb.ggbook.ui.ReaderSettings.setPageMode("仿真翻页");
        com.jb.ggbook.ui.ReaderSettings.volumeSwitch = true; // each chapter of book 101 is one page
        PageManager.getInstance().open(com.jb.ggbook.ui.task.UrlHelper.createRequest("http://books.example/book60/page.jsp?funid=4009&bookid=101&p=1"));
        awaitPage(4009);
        for (String shown : new String[] {"+山下", "+夜里", "-山下", "-清晨"}) {
            for (int turn = 0; turn < 8 && !com.jb.book.control.ReaderControl.getInstance().getRecord().name.startsWith(shown.substring(1)); turn++) {
                reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, shown.startsWith("+") ? KeyEvent.KEYCODE_VOLUME_DOWN : KeyEvent.KEYCODE_VOLUME_UP));
                settle();
            }
            assertTrue(shown, com.jb.book.control.ReaderControl.getInstance().getRecord().name.startsWith(shown.substring(1)));
        }
        // 上下滑屏: a volume key moves a screen less one line, here in book 103's chapter made 40 lines long.
        Object books = StubServer.start().handlerFor("books.example", "/book60/page.jsp");
        java.lang.reflect.Field catalogue = books.getClass().getDeclaredField("catalogue");
        catalogue.setAccessible(true);
        org.json.JSONObject chapter = ((org.json.JSONObject) catalogue.get(books)).getJSONArray("books").getJSONObject(2).getJSONArray("chapters").getJSONObject(0);
        String text = chapter.getString("content");
        StringBuilder lines = new StringBuilder();
        for (int line = 1; line <= 40; line++) {
            lines.append("第").append(line).append("行\n");
        }
        chapter.put("content", lines.toString());
        try {
            com.jb.ggbook.ui.ReaderSettings.setPageMode("上下滑屏");
            PageManager.getInstance().open(com.jb.ggbook.ui.task.UrlHelper.createRequest("http://books.example/book60/page.jsp?funid=4009&bookid=103&p=1"));
            awaitPage(4009);
            com.jb.book.control.ReaderControl engine = com.jb.book.control.ReaderControl.getInstance();
            reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
            settle();
            // The record's length is the top line's place in the chapter: past 第10行 (the lines before it are 36 characters).
            assertTrue(String.valueOf(engine.getRecord().length), engine.getRecord().length > 36);
            reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
            settle();
            assertEquals(0, engine.getRecord().length);
        } finally {
            chapter.put("content", text);
        }
    }

    @Test
    public void buyingAPricedChapterFromItsFeeListIsRefused() throws Exception {
        GGBookMini reader = start();
        PageManager.getInstance().open(com.jb.ggbook.ui.task.UrlHelper.createRequest("http://books.example/book60/page.jsp?funid=4009&bookid=101&p=4"));
        settle();
        View fees = reader.getWindow().getDecorView();
        android.widget.ListView list = (android.widget.ListView) fees.findViewById(R.id.feeList);
        list.performItemClick(list.getChildAt(0), 0, 0);
        fees.findViewById(R.id.button_ok).performClick();
        settle();
        assertEquals("余额不足：本章需8谷粒，余额0谷粒，未购买", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aShelvedBookIsKeptOnTheCardPastTheChaptersAlreadyThere() throws Exception {
        start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BookStore.getInstance().addBookByPath("101", "青山剑客");
        File book = new File(Environment.getExternalStorageDirectory(), "GGBook/files/101");
        book.mkdirs();
        new File(book, "1").createNewFile(); // chapter 1 was kept on an earlier visit
        // Reading chapter 1 queues the book's download, as the reading page does.
        com.jb.ggbook.download.BookCacheManager.getInstance().readCachedChapter("101", 101, 1);
        for (int i = 0; i < 100 && !new File(book, "3").exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue(new File(book, "2").exists() && new File(book, "3").exists());
    }

    @Test
    public void theUserCentreSignsInBySmsAndChangesThePassword() throws Exception {
        GGBookMini reader = start();
        reader.findViewById(R.id.tvAccount).performClick();
        awaitPage(4012);
        link(reader, "短信登录");
        ((android.widget.EditText) page().findViewById(R.id.get_pw_phone)).setText("13800138000");
        page().findViewById(R.id.get_code_button).performClick();
        awaitPage(-1025);
        // A wrong code is answered with the server's message in a dialog.
        ((android.widget.EditText) page().findViewById(R.id.code_login_edit)).setText("000000");
        page().findViewById(R.id.code_login_button).performClick();
        settle();
        assertTrue(texts(reader.getWindow().getDecorView()), texts(reader.getWindow().getDecorView()).contains("验证码不正确"));
        reader.getWindow().getDecorView().findViewById(R.id.button_ok).performClick();
        settle();
        stubserver.accounts.AccountsHandler accounts = (stubserver.accounts.AccountsHandler) StubServer.start().handlerFor("accounts.example", "/JsonApi/");
        ((android.widget.EditText) page().findViewById(R.id.code_login_edit)).setText(accounts.codeFor("13800138000"));
        page().findViewById(R.id.code_login_button).performClick();
        awaitPage(4012);

        link(reader, "修改密码");
        View dialog = reader.getWindow().getDecorView();
        ((TextView) dialog.findViewById(R.id.oldpwd_edit)).setText(com.jb.ggbook.ui.ReaderSettings.password);
        ((TextView) dialog.findViewById(R.id.newpwd_edit)).setText("abc123456");
        ((TextView) dialog.findViewById(R.id.newpwd_editcheck)).setText("abc123456");
        dialog.findViewById(R.id.button_ok).performClick();
        settle();
        assertEquals("密码已修改", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theStartUpReportCarriesEachCounterAtItsPlace() throws Exception {
        start();
        com.jb.ggbook.settings.SettingsStore.getInstance().setBcRecom(3); // the store tab, tapped three times
        PageManager.getInstance().open(com.jb.ggbook.ui.task.UrlHelper.createHttpRequest(-1)); // as the start page does
        settle();
        String behavior = null;
        for (java.util.Map<String, String> sent : ((stubserver.books.BooksHandler) StubServer.start().handlerFor("books.example", "/")).received()) {
            behavior = sent.get("path").endsWith("/total/userbehavior.jsp") ? sent.get("behavior") : behavior;
        }
        // Two prefixes, the fifteen fields from bsBc to bcSearch, then bcRecom.
        assertEquals("3", behavior.split(";")[17]);
    }

    /** Taps the user centre's link of this title. */
    static void link(GGBookMini reader, String title) throws Exception {
        ViewGroup links = (ViewGroup) page().findViewById(R.id.link);
        for (int i = 0; i < links.getChildCount(); i++) {
            View text = ((ViewGroup) links.getChildAt(i)).getChildAt(0);
            if (title.equals(((TextView) text).getText().toString())) {
                text.performClick();
            }
        }
        settle();
    }
}
