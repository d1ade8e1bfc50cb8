/*
 * Opens each of the news list's other screens, mostly through the side menu, and checks them
 * against the StubServer's data: live games and their reminders, the poll column, specials,
 * recommended apps, search, weather, settings, feedback, subscriptions, push checks, the version
 * check and the offline download. Timed work advances through settle, which steps the main
 * looper's clock and sleeps so that network threads can answer. Services are built by hand, bound
 * through the application shadow and started with the intent the screen asked for, because
 * Robolectric records those starts instead of running them.
 */
package com.evrotia.app.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.app.adapter.ProvinceAdapter;
import com.evrotia.app.common.BaseListActivity;
import com.evrotia.app.common.LiveRoomLauncher;
import com.evrotia.app.common.ChannelList;
import com.evrotia.app.common.NewsApplicationBase;
import com.evrotia.app.config.DisplayMode;
import com.evrotia.app.data.ThemeHelper;
import com.evrotia.app.db.News;
import com.evrotia.app.entity.SettingsManager;
import com.evrotia.app.service.NewsDownloadService_;
import com.evrotia.app.service.NewsPushService;
import com.evrotia.app.service.OfflineNewsService;
import com.evrotia.app.service.LiveNotifyHelper;
import com.evrotia.app.service.LivePlayingReceiver;
import com.evrotia.app.service.PushCheckReceiver;
import com.evrotia.app.service.VersionCheckService_;
import com.evrotia.app.view.ChannelTitleBar;
import com.evrotia.app.view.UnsubscribesView;
import com.evrotia.app.entity.LiveGame;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** The side menu's other channels, each with the stand-in server's data. */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {

    /**
     * Started once before any test in the class, since every screen here fetches from it.
     */
    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void touchMode() {
        NewsStartTest.inTouchMode();
    }

    static void settle(int seconds) throws InterruptedException {
        // Each round idles the main looper over 100 ms of its clock, then sleeps 30 ms of real
        // time. For example, settle(3) makes 30 rounds: 3 s of looper time in about 0.9 s of wall
        // time.
        for (int i = 0; i < seconds * 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
    }

    /** Opens the news list, clicks the side menu's entry and opens the screen it starts. */
    static Activity openFromMenu(int entry) throws InterruptedException {
        NewsListActivity_ list = Robolectric.buildActivity(NewsListActivity_.class).setup().get();
        list.getSlidingMenu().findViewById(entry).performClick();
        // Arguments are evaluated left to right. activityOf only peeks at the next started intent,
        // which leaves it in place for getNextStartedActivity to take right after.
        Activity screen = Robolectric.buildActivity(activityOf(list), shadowOf(list).getNextStartedActivity()).setup().get();
        settle(3);
        return screen;
    }

    @SuppressWarnings("unchecked")
    static Class<Activity> activityOf(Activity from) {
        try {
            // The class comes from the intent's component, so the helper works for whatever screen
            // the menu entry starts.
            return (Class<Activity>) Class.forName(shadowOf(from).peekNextStartedActivity().getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A missing class fails the test as an assertion rather than as a checked exception.
            throw new AssertionError(e);
        }
    }

    static String get(String url) throws Exception {
        // Reads the whole body and decodes it as UTF-8, so the server's Chinese text compares as
        // written.
        try (java.io.InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void liveListShowsTheComingGamesAndOpensTheirRooms() throws Exception {
        // The playing game began a minute ago: in a day's first minute it stands under yesterday's date.
        java.time.LocalTime clock = java.time.LocalTime.now();
        // Between midnight and 00:02 the test sleeps until 00:02. For example, at 00:01:30 it
        // sleeps 30 s.
        if (clock.isBefore(java.time.LocalTime.of(0, 2))) {
            Thread.sleep(java.time.Duration.between(clock, java.time.LocalTime.of(0, 2)).toMillis());
        }
        NowActivity_ now = (NowActivity_) openFromMenu(R.id.liveChannel);
        ListView list = now.listView.getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // Collects only LiveGame items and skips the adapter's other rows.
            if (adapter.getItem(i) instanceof LiveGame) {
                ids.append(((LiveGame) adapter.getItem(i)).getId()).append(' ');
            }
        }
        // Today's ended game is left out; playing, later and tomorrow's games are listed by start.
        assertEquals("50424 50492 50301 ", ids.toString());

        // The first game row follows the header views, so its position equals the header count,
        // and the playing game leads the list.
        int playing = list.getHeaderViewsCount();
        list.performItemClick(null, playing, playing);
        Intent room = shadowOf(now).getNextStartedActivity();
        // The started component is compared with the one LiveRoomLauncher builds for the same
        // game, so the test follows wherever the launcher sends it.
        assertEquals(LiveRoomLauncher.buildLiveIntent(now, (LiveGame) adapter.getItem(playing)).getComponent(), room.getComponent());
        assertEquals(50424L, room.getLongExtra("gameId", 0));

        // A coming game opens its preview, with a reminder for its start.
        LiveGame coming = (LiveGame) adapter.getItem(playing + 1);
        // coming was read before this click: it is the game after the playing one, 50492.
        list.performItemClick(null, playing + 1, playing + 1);
        LivePreviewActivity_ preview = Robolectric.buildActivity(LivePreviewActivity_.class, shadowOf(now).getNextStartedActivity()).setup().get();
        settle(3);
        assertEquals(coming.getMatchTitle(), preview.titleView.getText().toString());
        preview.findViewById(R.id.state).performClick();
        AlarmManager alarms = (AlarmManager) preview.getSystemService(Context.ALARM_SERVICE);
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm reminder = null;
        // If several reminders are scheduled, the last one carrying the live-playing action is
        // kept.
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (LiveNotifyHelper.ACTION_LIVE_PLAYING.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                reminder = alarm;
            }
        }
        // The reminder must fire at the game's start time, to the millisecond.
        assertEquals(coming.getStartTime().getTime(), reminder.triggerAtTime);
        // The receiver is called directly with the alarm's saved intent. The notification it posts
        // is then looked up by the game id.
        new LivePlayingReceiver().onReceive(preview, shadowOf(reminder.operation).getSavedIntent());
        NotificationManager notifications = (NotificationManager) preview.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent reminded = shadowOf(shadowOf(notifications).getNotification(50492).contentIntent).getSavedIntent();
        assertEquals(50492L, reminded.getLongExtra("gameId", 0));
    }

    @Test
    public void livePreviewPostsACommentAndListsIt() throws Exception {
        NowActivity_ now = (NowActivity_) openFromMenu(R.id.liveChannel);
        ListView list = now.listView.getRefreshableView();
        // Tomorrow's game, whose room's comments no other test reads.
        int last = list.getCount() - list.getFooterViewsCount() - 1;
        list.performItemClick(null, last, last);
        LivePreviewActivity_ preview = Robolectric.buildActivity(LivePreviewActivity_.class, shadowOf(now).getNextStartedActivity()).setup().get();
        settle(3);
        preview.findViewById(R.id.commentBtn).performClick();
        ((android.widget.EditText) preview.findViewById(R.id.textEditBox)).setText("期待这场比赛");
        preview.findViewById(R.id.submitText).performClick();
        settle(2);
        // The toast confirms the post. A new preview built from the same intent then fetches the
        // comments afresh.
        assertEquals("评论发表成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        LivePreviewActivity_ again = Robolectric.buildActivity(LivePreviewActivity_.class, preview.getIntent()).setup().get();
        settle(3);
        ListAdapter comments = ((android.widget.HeaderViewListAdapter) ((com.handmark.pulltorefresh.library.PullToRefreshListView)
                again.findViewById(R.id.listView)).getRefreshableView().getAdapter()).getWrappedAdapter();
        assertEquals(1, comments.getCount());
        assertEquals("期待这场比赛", ((com.evrotia.app.entity.Feedback) comments.getItem(0)).getContent());

        // A reply, from a tap on that comment, names it as its parent.
        String id = String.valueOf(((com.evrotia.app.entity.Feedback) comments.getItem(0)).getId());
        ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) again.findViewById(R.id.listView)).getRefreshableView();
        // Taps the first row after the headers, which is the comment just posted, with item id 0.
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        ((android.widget.EditText) again.findViewById(R.id.textEditBox)).setText("同感");
        again.findViewById(R.id.submitText).performClick();
        settle(2);
        // The room id comes from the LiveGame serialized in the preview's intent. The room's first
        // comment on the server must carry the first comment's id in its prt field.
        long room = ((LiveGame) preview.getIntent().getSerializableExtra("liveInfo")).getId();
        assertEquals(id, new org.json.JSONArray(get("http://api.example/comment/program/" + room + "/default/1")).getJSONObject(0).getString("prt"));
    }

    @Test
    public void columnCountsAPollVote() throws Exception {
        QiangDiaoActivity_ column = (QiangDiaoActivity_) openFromMenu(R.id.columnChannel);
        TextView supportCount = (TextView) column.findViewById(R.id.supportCount);
        // The count starts at 120. setSupporter(true) picks a side and onSubmit sends text with
        // the vote, which must make 121 both on screen and on the server.
        assertEquals("120", supportCount.getText().toString());

        column.setSupporter(true);
        column.onSubmit("团圆", true);
        settle(2);
        assertEquals("121", supportCount.getText().toString());
        // The server's poll JSON holds the count at s.v and a comments URL at cu. That URL's body
        // must contain the tag followed by the submitted text.
        JSONObject poll = new JSONObject(get("http://news.example/Interface/IHuQiang.ashx"));
        assertEquals(121, poll.getJSONObject("s").getInt("v"));
        assertTrue(get(poll.getString("cu")).contains("#我是正方#团圆"));

        // The second tab lists the hot comments.
        column.setCurrentIndex(1);
        settle(2);
        ListView hot = (ListView) ((com.handmark.pulltorefresh.library.PullToRefreshListView) column.findViewById(R.id.favorCommentsContainer)).getRefreshableView();
        // Only a lower bound of five rows is checked.
        assertTrue(hot.getAdapter().getCount() >= 5);
    }

    @Test
    public void specialsAndRecommendedAppsShowTheServersLists() throws Exception {
        SpecialsActivity_ specials = (SpecialsActivity_) openFromMenu(R.id.commentChannel);
        // The tab titles come from the server, in the server's order.
        assertEquals("[热门, 时政, 体育]", java.util.Arrays.toString(specials.getItemTitles()));
        ListView hot = specials.listView.getRefreshableView();
        // Rows are counted without the list's header and footer views, which gives two specials in
        // the first tab.
        assertEquals(2, hot.getAdapter().getCount() - hot.getHeaderViewsCount() - hot.getFooterViewsCount());
        // A category's first special heads its list, once, and a tap on it opens it.
        specials.setCurrentIndex(2);
        settle(2);
        View head = null;
        // Scans the visible children. Finding a second SpecialHeaderView trips the null check.
        for (int i = 0; i < hot.getChildCount(); i++) {
            if (hot.getChildAt(i) instanceof com.evrotia.app.view.SpecialHeaderView) {
                assertEquals(null, head);
                head = hot.getChildAt(i);
            }
        }
        NewsStartTest.tap(head);
        // The extra must equal the full URL, including its fr parameter.
        assertEquals("http://app.news.example/special/dongao.html?fr=newscehua", shadowOf(specials).getNextStartedActivity().getStringExtra("special_url"));

        SettingsActivity_ settings = (SettingsActivity_) openFromMenu(R.id.feedback);
        settings.findViewById(R.id.appSuggestTitle).performClick();
        AppsActivity_ apps = Robolectric.buildActivity(AppsActivity_.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        settle(2);
        ListView list = apps.listView.getRefreshableView();
        // Three apps remain once the header and footer rows are taken out.
        assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void searchFindsAStoredArticleAndAnEmptySearchOnlyTells() throws Exception {
        SearchActivity_ search = (SearchActivity_) openFromMenu(R.id.tvSetting);
        // An empty input turns the button to cancel, which closes the bar and asks nothing.
        search.findViewById(R.id.search).performClick();
        search.searchInput.setText("x");
        search.searchInput.setText("");
        search.actionButton.performClick();
        settle(1);
        assertEquals("取消", search.actionButton.getText().toString());
        assertEquals(View.INVISIBLE, search.searchInput.getVisibility());
        // adapter staying null shows that no search was run.
        assertEquals(null, search.adapter);

        search.searchInput.setText("轨道交通");
        search.actionButton.performClick();
        settle(3);
        // The results must not be empty, and the first title must contain the searched words.
        assertTrue(search.adapter.getCount() > 0);
        assertTrue(search.adapter.getItem(0).getTitle().contains("轨道交通"));
    }

    @Test
    public void weatherShowsForThePickedCity() throws Exception {
        WeatherActivity_ weather = (WeatherActivity_) openFromMenu(R.id.ivWeatherBg);
        assertEquals("北京", weather.cityText.getText().toString());

        weather.findViewById(R.id.location).performClick();
        CitySelectActivity_ picker = Robolectric.buildActivity(CitySelectActivity_.class, shadowOf(weather).getNextStartedActivity()).setup().get();
        // Row index 2 of the province list. The first city in its grid is expected to appear as 上海
        // on the weather screen.
        int shanghai = 2;
        ListView provinces = picker.provinceList;
        View row = provinces.getAdapter().getView(shanghai, null, provinces);
        provinces.performItemClick(row, shanghai, shanghai);
        // Each province row has its own GridView of cities, indexed like the provinces.
        GridView cities = ((ProvinceAdapter) provinces.getAdapter()).getGrids()[shanghai];
        cities.performItemClick(cities.getAdapter().getView(0, null, cities), 0, 0);
        // Picking a city finishes the picker.
        assertTrue(picker.isFinishing());

        // onResume is called directly so that the weather screen rereads the stored city and
        // fetches its weather.
        weather.onResume();
        settle(3);
        assertEquals("上海", weather.cityText.getText().toString());
        assertEquals("小雨", ((TextView) weather.findViewById(R.id.introduce)).getText().toString());
    }

    @Test
    public void settingsPersistAndTakeEffect() throws Exception {
        SettingsActivity_ settings = (SettingsActivity_) openFromMenu(R.id.feedback);
        // Night mode must start off for the change to be seen; one click on modeTitle switches it
        // on.
        assertTrue(!ThemeHelper.isNightMode());
        settings.findViewById(R.id.modeTitle).performClick();
        assertTrue(ThemeHelper.isNightMode());
        // The night look applies to the screens opened after.
        SettingsActivity_ again = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
        // A screen built after the switch paints its content background with
        // ThemeHelper.darkTextColor.
        assertEquals(ThemeHelper.darkTextColor, ((ColorDrawable) again.findViewById(R.id.settingsContent).getBackground()).getColor());

        settings.findViewById(R.id.browseTitle).performClick();
        // The browse dialog's item at index 2 selects DisplayMode.HIGH, which a newly built
        // settings screen then labels in browseBarTips.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(DisplayMode.HIGH, SettingsManager.getInstance(settings).getDisplayMode());
        again = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
        assertEquals("当前：大", ((TextView) again.findViewById(R.id.browseBarTips)).getText().toString());

        // The current state is read first, so the check holds whichever way it starts. One click
        // on dailyNewsTitle must flip it.
        boolean push = SettingsManager.getInstance(settings).isNotifyEnabled();
        settings.findViewById(R.id.dailyNewsTitle).performClick();
        assertEquals(!push, SettingsManager.getInstance(settings).isNotifyEnabled());
    }

    @Test
    public void feedbackIsStored() throws Exception {
        SettingsActivity_ settings = (SettingsActivity_) openFromMenu(R.id.feedback);
        settings.findViewById(R.id.feedbackTitle).performClick();
        FeedbackActivity_ feedback = Robolectric.buildActivity(FeedbackActivity_.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        feedback.contentInput.setText("字体太小了");
        feedback.emailInput.setText("reader@example.com");
        feedback.findViewById(R.id.submit).performClick();
        // Submitting closes the screen at once; the report reaches the server later.
        assertTrue(feedback.isFinishing());
        String stored = "";
        // Polls the reports endpoint up to 50 times, with one settle(1) each, until the text
        // appears. If it never does, the final assertion prints what was stored.
        for (int i = 0; i < 50 && !stored.contains("字体太小了"); i++) {
            settle(1);
            stored = get("http://reports.example/news/report");
        }
        // The stored line wraps the content and email between four underscores on each side.
        assertTrue(stored, stored.contains("____feedback : 字体太小了, email : reader@example.com____"));
    }

    @Test
    public void subscriptionChangeReordersTheTabs() throws Exception {
        // A controller keeps the screen so it can be taken through restart.
        org.robolectric.android.controller.ActivityController<NewsListActivity_> screen = Robolectric.buildActivity(NewsListActivity_.class).setup();
        NewsListActivity_ list = screen.get();
        settle(2);
        ChannelTitleBar tabs = (ChannelTitleBar) list.findViewById(R.id.includeTitle);
        String[] before = tabs.getChannelNames();
        list.findViewById(R.id.subscribeButton).performClick();
        SubscribeActivity_ subscribe = Robolectric.buildActivity(SubscribeActivity_.class, shadowOf(list).getNextStartedActivity()).setup().get();
        settle(1);
        // Taking the second channel out and back puts it last.
        tap(subscribe.subscribedView, 1);
        UnsubscribesView unsubscribed = subscribe.unsubscribedView;
        tap(unsubscribed, unsubscribed.getChildCount() - 1);
        subscribe.finish();
        // The list screen is restarted after the subscribe screen finishes, so it reads the new
        // order. For example, tabs A,B,C,D become A,C,D,B.
        screen.pause().stop().restart().start().resume();
        settle(1);
        String[] after = tabs.getChannelNames();
        assertEquals(before[0], after[0]);
        assertEquals(before[2], after[1]);
        assertEquals(before[1], after[after.length - 1]);
    }

    private static void wifiOn() {
        // Sets both the Wi-Fi entry and the active network, so code that asks either way sees a
        // connected Wi-Fi network.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
    }

    /** Puts a new push report on the stand-in server. */
    static void postReport(String report) throws Exception {
        // The report is sent as a UTF-8 plain-text POST body.
        HttpURLConnection post = (HttpURLConnection) new URL("http://push.example/IReportList4.aspx").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
        post.getOutputStream().write(report.getBytes(StandardCharsets.UTF_8));
        // Opening the response stream sends the request and waits for the reply; closing it right
        // away discards the body.
        post.getInputStream().close();
    }

    /** Push on, as a fresh install has it (the settings are kept from test to test): the news list sets the push alarm. */
    static NewsListActivity_ openWithPushOn() {
        SettingsManager.getInstance(RuntimeEnvironment.getApplication()).setNotifyEnabled(true);
        return Robolectric.buildActivity(NewsListActivity_.class).setup().get();
    }

    /** The alarm's check: the receiver starts the push service, which fetches the newest report. */
    static void checkPush(NewsListActivity_ list, int startId) throws Exception {
        AlarmManager alarms = (AlarmManager) list.getSystemService(Context.ALARM_SERVICE);
        // The alarm the news list set is peeked at, not consumed, and its saved intent is handed
        // to PushCheckReceiver directly.
        new PushCheckReceiver().onReceive(list, shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent());
        // The service the receiver started is built from that intent and given startId, so each
        // call uses its own start id.
        Robolectric.buildService(NewsPushService.class, shadowOf(list.getApplication()).getNextStartedService()).create().startCommand(0, startId);
        settle(2);
    }

    @Test
    public void pushCheckPostsANotificationForANewItemAndOpensThePushList() throws Exception {
        NewsListActivity_ list = openWithPushOn();
        NotificationManager notifications = (NotificationManager) list.getSystemService(Context.NOTIFICATION_SERVICE);
        // Rounds 0 and 1 check the same newest report and leave one notification. Round 2 posts a
        // new report first, which gives two.
        for (int round = 0; round < 3; round++) {
            if (round == 2) {
                // A new report on the server gives a new notification; the same one again gives none.
                postReport("2|20002|晚间新闻|今晚要闻|http://api.news.example/push/pm|新闻客户端");
            }
            checkPush(list, round + 1);
            assertEquals(round == 2 ? 2 : 1, shadowOf(notifications).size());
        }
        // Notification id 1 belongs to the report that was on the server from the start.
        Notification am = shadowOf(notifications).getNotification(1);
        assertEquals("早报 早间新闻", shadowOf(am).getContentTitle().toString());

        Intent open = shadowOf(am.contentIntent).getSavedIntent();
        PushListActivity_ pushList = Robolectric.buildActivity(PushListActivity_.class, open).setup().get();
        settle(3);
        // The morning list's articles, as the stand-in's data names them; a tap opens one.
        ListView rows = pushList.listView;
        // Position 0 is the header view, so the first article is item 1.
        assertEquals("国务院部署今冬明春稳增长（1）", ((News) rows.getAdapter().getItem(1)).getTitle());
        rows.performItemClick(rows.getChildAt(1), 1, rows.getItemIdAtPosition(1));
        assertEquals(10045, shadowOf(pushList).getNextStartedActivity().getIntExtra("newsId", 0));
        // The header is built fresh from the adapter to reach its live game list.
        View header = pushList.listView.getAdapter().getView(0, null, pushList.listView);
        android.view.ViewGroup games = (android.view.ViewGroup) header.findViewById(R.id.liveList);
        assertTrue(games.getChildCount() > 0);
        // A game on air opens its room, one still to come its preview.
        for (int i = 0; i < games.getChildCount(); i++) {
            // Children without a LiveGame tag are skipped.
            LiveGame game = (LiveGame) games.getChildAt(i).getTag();
            if (game != null) {
                games.getChildAt(i).performClick();
                Intent opened = shadowOf(pushList).getNextStartedActivity();
                assertEquals((game.isLive() ? LiveRoomLauncher.buildPreviewIntent(pushList, game)
                        : LiveRoomLauncher.buildLiveIntent(pushList, game)).getComponent(), opened.getComponent());
            }
        }
    }

    @Test
    public void versionCheckOffersTheNewerVersion() throws Exception {
        wifiOn();
        SettingsActivity_ settings = (SettingsActivity_) openFromMenu(R.id.feedback);
        // Binding to this component returns the binder of the service built here, so the settings
        // screen talks to that instance.
        ComponentName checker = new ComponentName(settings, VersionCheckService_.class);
        org.robolectric.android.controller.ServiceController<VersionCheckService_> service = Robolectric.buildService(VersionCheckService_.class).create();
        shadowOf(settings.getApplication()).setComponentNameAndServiceForBindService(checker, service.get().onBind(null));
        settings.findViewById(R.id.checkUpdateTitle).performClick();
        // The service is started with the intent the settings screen asked for, using start id 1.
        service.withIntent(shadowOf(settings.getApplication()).getNextStartedService()).startCommand(0, 1);
        Dialog offer = null;
        // Polls up to 50 rounds of settle(1) until a dialog appears.
        for (int i = 0; i < 50 && offer == null; i++) {
            settle(1);
            offer = ShadowDialog.getLatestDialog();
        }
        assertEquals("发现新版本:1.1", shadowOf(offer).getTitle().toString());
        assertEquals("修复若干问题，提升列表加载速度", ((TextView) offer.findViewById(R.id.content)).getText().toString());
        // A visible cancel button means the offer can be declined.
        assertEquals(View.VISIBLE, offer.findViewById(R.id.cancel).getVisibility());
        // StubServer.start returns the server object, used here to reach the handler registered
        // for the version path.
        assertEquals("https", ((stubserver.news.NewsHandler) StubServer.start().handlerFor("update.example", "/Interface/IVersion.ashx")).versionCheckScheme());
    }

    @Test
    public void offlineDownloadStoresTheChannelsForReadingWithoutTheServer() throws Exception {
        wifiOn();
        NewsListActivity_ list = Robolectric.buildActivity(NewsListActivity_.class).setup().get();
        org.robolectric.android.controller.ServiceController<NewsDownloadService_> service = Robolectric.buildService(NewsDownloadService_.class).create();
        ComponentName downloader = new ComponentName(list, NewsDownloadService_.class);
        // As with the version check, binding returns the binder of the service built here.
        shadowOf(list.getApplication()).setComponentNameAndServiceForBindService(downloader, service.get().onBind(null));
        list.getSlidingMenu().findViewById(R.id.offlineDownload).performClick();
        service.withIntent(shadowOf(list.getApplication()).getNextStartedService()).startCommand(0, 1);
        // Waits up to 60 rounds of settle(1) for the download to stamp a last-update time, which
        // the test takes as the end of the download.
        for (int i = 0; i < 60 && SettingsManager.getInstance(list).getLastUpdate() == null; i++) {
            settle(1);
        }
        assertTrue(SettingsManager.getInstance(list).getLastUpdate() != null);

        // The first channel's first article is stored whole, for reading without the server.
        News first = NewsAdapter.parseNewsList(new JSONObject(get(ChannelList.getChannel(0).getUrl()))).get(0);
        // Looks up the stored copy by article id, with 0 as the last argument, and requires
        // non-empty first-page content.
        News stored = OfflineNewsService.findNews(NewsApplicationBase.getDaoSessionFrom(list).getNewsDao(), first.getArticleId(), 0);
        assertTrue(stored.getFirstPageContent().length() > 0);

        // The progress notification opens the download screen, which shows it done.
        NotificationManager notifications = (NotificationManager) list.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 2 carries the download's progress.
        Intent progress = shadowOf(shadowOf(notifications).getNotification(2).contentIntent).getSavedIntent();
        // Checks that the intent resolves to a declared activity before the screen is built from
        // it.
        assertTrue(list.getPackageManager().resolveActivity(progress, 0) != null);
        NotifyActivity_ screen = Robolectric.buildActivity(NotifyActivity_.class, progress).setup().get();
        settle(1);
        // The expected status text ends with a space.
        assertEquals("WIFI离线资讯同步完成 ", screen.statusText.getText().toString());
    }

    @Test
    public void aListScreenLetsGoOfTheDownloadWhenItCloses() throws Exception {
        wifiOn();
        // The font size and last update are set so the list screen starts from a known state. The
        // static downloadBinder is cleared so that an earlier test's binding does not carry over.
        SettingsManager.getInstance(RuntimeEnvironment.getApplication()).setFontLarge(true);
        SettingsManager.getInstance(RuntimeEnvironment.getApplication()).clearLastUpdate();
        ReflectionHelpers.setStaticField(BaseListActivity.class, "downloadBinder", null);
        org.robolectric.android.controller.ActivityController<NewsListActivity_> screen = Robolectric.buildActivity(NewsListActivity_.class).setup();
        org.robolectric.android.controller.ServiceController<NewsDownloadService_> service = Robolectric.buildService(NewsDownloadService_.class).create();
        shadowOf(screen.get().getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(screen.get(), NewsDownloadService_.class), service.get().onBind(null));
        // The splash's broadcast that the download started binds the list to it.
        screen.get().sendBroadcast(new Intent("com.evrotia.app.service.download.start"));
        settle(1);
        assertEquals(1, shadowOf(screen.get().getApplication()).getBoundServiceConnections().size());
        screen.pause().stop().destroy();
        // After destroy, no bound connection and no receiver for the start action may be left.
        assertTrue(shadowOf(screen.get().getApplication()).getBoundServiceConnections().isEmpty());
        assertTrue(shadowOf(screen.get().getApplication()).getReceiversForIntent(new Intent("com.evrotia.app.service.download.start")).isEmpty());
        // Cleared again so that later tests do not see this test's binder.
        ReflectionHelpers.setStaticField(BaseListActivity.class, "downloadBinder", null);
    }

    @Test
    public void withTheSoundRowOffAPushMakesNoSound() throws Exception {
        // Vibration is switched on first; the check below looks only at the sound bit of the
        // notification's defaults.
        SettingsManager.getInstance(RuntimeEnvironment.getApplication()).setVibrate(true);
        SettingsActivity_ settings = (SettingsActivity_) openFromMenu(R.id.feedback);
        // One click on soundTitle turns sound off, which the row's text then states.
        settings.findViewById(R.id.soundTitle).performClick();
        assertEquals("接收推送时关闭声音提醒", ((TextView) settings.findViewById(R.id.sound)).getText().toString());
        NewsListActivity_ list = openWithPushOn();
        checkPush(list, 1);
        NotificationManager notifications = (NotificationManager) list.getSystemService(Context.NOTIFICATION_SERVICE);
        // Masking with DEFAULT_SOUND isolates that bit, and 0 means no default sound.
        assertEquals(0, shadowOf(notifications).getNotification(1).defaults & Notification.DEFAULT_SOUND);
    }

    @Test
    public void autoUpdateOnWifiStartsTheDownloadAtStart() throws Exception {
        wifiOn();
        // The font and last update are reset, and the click on offlineTitle below turns auto
        // update on.
        SettingsManager.getInstance(RuntimeEnvironment.getApplication()).setFontLarge(false);
        SettingsManager.getInstance(RuntimeEnvironment.getApplication()).clearLastUpdate();
        SettingsActivity_ settings = (SettingsActivity_) openFromMenu(R.id.feedback);
        settings.findViewById(R.id.offlineTitle).performClick();
        Activity splash = Robolectric.buildActivity(WelcomeActivity_.class).setup().get();
        // The splash starts the download 10 s after it opened.
        settle(11);
        boolean started = false;
        // Drains every started service, since the splash may start others; any one naming
        // NewsDownloadService_ counts.
        for (Intent service; (service = shadowOf(splash.getApplication()).getNextStartedService()) != null; ) {
            started |= NewsDownloadService_.class.getName().equals(service.getComponent().getClassName());
        }
        assertTrue(started);
    }

    private static void tap(View grid, int index) {
        // Taps the group's child at the given index.
        NewsStartTest.tap(((android.view.ViewGroup) grid).getChildAt(index));
    }
}
