package com.evrotia.app.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.app.view.SidebarView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The app's start as a user sees it: the splash opens the news list, which shows the stand-in
 * server's news for the first channel; switching channel, pulling to refresh and loading more; the
 * side menu and the screens its entries open.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsStartTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void touchMode() {
        inTouchMode();
    }

    /**
     * A phone is used by touch. Out of touch mode the list selects its first row while the news
     * list is still being saved in the background, before the rows have their ids.
     */
    public static void inTouchMode() {
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
    }

    private static NewsListActivity_ openNewsList() throws InterruptedException {
        Activity splash = Robolectric.buildActivity(WelcomeActivity_.class).setup().get();
        ChannelsTest.settle(3);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(NewsListActivity_.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        NewsListActivity_ list = Robolectric.buildActivity(NewsListActivity_.class, next).setup().get();
        ChannelsTest.settle(4);
        return list;
    }

    private static ListView list(NewsListActivity_ activity) {
        return activity.refreshListView.getRefreshableView();
    }

    /** The titles of the news rows the list shows. */
    private static String titles(NewsListActivity_ activity) {
        HeaderNewsAdapter adapter = (HeaderNewsAdapter) ((HeaderViewListAdapter) list(activity).getAdapter()).getWrappedAdapter();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < adapter.getNewsCount(); i++) {
            titles.append(adapter.getItem(i).getTitle()).append('\n');
        }
        return titles.toString();
    }

    private static int newsCount(NewsListActivity_ activity) {
        return titles(activity).split("\n").length;
    }

    @Test
    public void startShowsTheFirstChannelsNewsAndItsControlsWork() throws Exception {
        NewsListActivity_ activity = openNewsList();
        // The first page of the first channel (头条), as the stand-in server serves it.
        assertTrue(titles(activity), titles(activity).startsWith("国务院部署今冬明春稳增长（1）\n"));
        assertEquals("头条", ((TextView) activity.findViewById(R.id.tvChannel)).getText().toString());

        // Loading more: scrolling to the end brings the next page.
        int firstPage = newsCount(activity);
        for (int i = 0; i < 10; i++) {
            list(activity).scrollListBy(2000);
            ChannelsTest.settle(1);
        }
        assertTrue(newsCount(activity) + " after " + firstPage, newsCount(activity) > firstPage);

        // Pulling down at the top refreshes from the server.
        for (int i = 0; i < 10; i++) {
            list(activity).scrollListBy(-5000);
            ChannelsTest.settle(1);
        }
        View pull = activity.refreshListView;
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 150, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 300, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 300, 0));
        assertTrue(activity.refreshListView.isRefreshing());
        ChannelsTest.settle(3);
        // The fresh first page replaces the rows loaded before.
        assertTrue(!activity.refreshListView.isRefreshing());
        assertEquals(firstPage, newsCount(activity));

        // Switching channel shows the second channel's news.
        ((com.evrotia.app.view.ChannelTitleBar) activity.findViewById(R.id.includeTitle)).selectChannel(1);
        ChannelsTest.settle(3);
        assertTrue(titles(activity), titles(activity).startsWith("国家队热身赛两球取胜（1）\n"));
        assertEquals("体育", ((TextView) activity.findViewById(R.id.tvChannel)).getText().toString());
    }

    /** A tap through the window at the middle of the view, as a finger gives it. */
    static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    @Test
    public void theStartupAdShowsOnceTheListOpensOnceAndTheAdOpensItsSpecial() throws Exception {
        // The app fetched its startup ad and picture when it started.
        ChannelsTest.settle(2);
        Activity splash = Robolectric.buildActivity(WelcomeActivity_.class).setup().get();
        ChannelsTest.settle(3);
        android.widget.ImageView ad = (android.widget.ImageView) splash.findViewById(R.id.adImage);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertTrue(ad.getDrawable() != null);
        assertEquals(NewsListActivity_.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());

        tap(ad);
        Intent special = shadowOf(splash).getNextStartedActivity();
        assertEquals(SpecialActivity_.class.getName(), special.getComponent().getClassName());
        assertEquals("http://app.news.example/special/dongao.html", special.getStringExtra("special_url"));

        // The article ads' loader (by position) keeps the server's daily limit too.
        com.evrotia.app.adcache.AdManager.getPopupLoader().load();
        ChannelsTest.settle(2);
        assertEquals(5, com.evrotia.app.adcache.AdManager.getAdPrefs().getDailyLimit().getInt(0));
    }

    @Test
    public void sideMenuOpensAndItsEntriesOpenTheirScreens() throws Exception {
        NewsListActivity_ activity = openNewsList();
        SidebarView menu = activity.getSlidingMenu();
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_MENU, null);
        assertTrue(menu.isMenuOpen());

        int[] entries = {R.id.liveChannel, R.id.columnChannel, R.id.commentChannel, R.id.photoChannel,
            R.id.tvSetting, R.id.feedback, R.id.ivWeatherBg, R.id.bookChannel};
        String[] screens = {"com.evrotia.app.news.NowActivity_", "com.evrotia.app.news.QiangDiaoActivity_",
            "com.evrotia.app.news.SpecialsActivity_", "com.evrotia.app.news.ImagesActivity_",
            "com.evrotia.app.news.SearchActivity_", "com.evrotia.app.news.SettingsActivity_",
            "com.evrotia.app.news.WeatherActivity_", "com.jb.ggbook.mini.GGBookMini"};
        for (int i = 0; i < entries.length; i++) {
            menu.findViewById(entries[i]).performClick();
            ChannelsTest.settle(1);
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i], opened.getComponent().getClassName());
        }
    }
}
