/*
 * Drives the live-room activities end to end under Robolectric against the HTTP server started by
 * StubServer. Each room is opened through LiveRoomLauncher.buildRoomIntent, and the class named in
 * the intent's component decides which activity is built; the tests then click, type, shake or use
 * the menu and check the views and the server's own JSON. Replies arrive on other threads, so
 * nearly every check goes through await(), which alternately advances the main looper and sleeps
 * real time. Choreographer frames are paused before each test, so views only update as the looper
 * clock moves, and rows() and count() read list sizes apart from headers and footers.
 */
package com.evrotia.app.broadcastroom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.app.broadcastroom.R;
import com.evrotia.app.common.LiveRoomLauncher;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LiveRoomsTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @org.junit.Before
    public void holdFrames() {
        // The live text's link ticker animates without end: frames run only as the clock moves.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
    }

    /**
     * Runs the main looper until the condition holds (the requests answer on other threads). The
     * clock moves a frame each turn: a layout pass holds back every posted message until a frame
     * runs, and with frames paused only a moving clock runs them.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        // At most 1200 turns of 25 ms looper time plus 25 ms real sleep, about 30 s of real time,
        // before the final assertTrue reports a condition that never held.
        for (int i = 0; i < 1200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
            Thread.sleep(25);
        }
        assertTrue(condition.call());
    }

    /** Opens a room as the news app does, through LiveRoomLauncher. */
    static BaseActivity open(int type, int id, String name) throws Exception {
        // setup() takes the activity through create, start and resume; only the activity is
        // returned, so the room is never torn down by the test.
        return launch(type, id, name).get();
    }

    /**
     * Loads the activity class from the component name the launcher put in the intent, so the type
     * argument alone picks the room class; "主播" given here is the host name the flower test later
     * expects to see.
     */
    static org.robolectric.android.controller.ActivityController<? extends BaseActivity> launch(int type, int id, String name) throws Exception {
        Intent intent = LiveRoomLauncher.buildRoomIntent(RuntimeEnvironment.getApplication(), type, id, true, "主播", name, false);
        @SuppressWarnings("unchecked")
        Class<? extends BaseActivity> room = (Class<? extends BaseActivity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(room, intent).setup();
    }

    @Test
    public void everyRoomTypeOpensWithItsHeaderAndLiveText() throws Exception {
        // Type, room, activity, live text rows on the first page, the header's score (newest first).
        Object[][] rooms = {{1, 50424, NewBasketballActivity.class, 20, "58:61"}, {0, 50254, NewGeneralActivity.class, 5, null},
                {2, 50492, NewFootballActivity.class, 5, "1:0"}, {3, 50301, BroadcastRoomActivity.class, 5, null},
                {4, 50302, BroadcastRoomActivity2.class, 5, null}, {23, 50323, BroadcastRoomActivity3.class, 5, "3:2"},
                {24, 50324, NewTennisActivity.class, 5, null}};
        // For each row: open the room, check its class, wait for the online count, then for the
        // live-text rows, then, when a score is given, for the host:guest score text to match.
        for (Object[] r : rooms) {
            org.robolectric.android.controller.ActivityController<? extends BaseActivity> controller = launch((Integer) r[0], (Integer) r[1], "直播");
            final BaseActivity activity = controller.get();
            assertEquals(r[2], activity.getClass());
            final TextView online = (TextView) activity.findViewById(R.id.broadcast_room_online_users);
            final ListView text = activity.roomFragment.commentList;
            // The text must hold 在线 followed later by three digits, such as "在线 123"; fewer digits
            // keep it waiting.
            await(() -> online.getText().toString().matches("在线.*\\d{3}"));
            // rows returns an int, so == with the cast value compares numbers after unboxing
            // rather than object identity.
            await(() -> rows(text) == (Integer) r[3]);
            if (r[4] != null) {
                await(() -> r[4].equals(activity.hostScoreText.getText() + ":" + activity.guestScoreText.getText()));
            }
            // Takes the room through the rest of its lifecycle before the next row opens another
            // room on the same main looper.
            controller.pause().stop().destroy();
        }
    }

    /** The list's own rows, without the pull header and footer. */
    static int rows(ListView list) {
        // Unwraps the HeaderViewListAdapter that ListView puts around its own adapter when header
        // or footer views are present; without one the cast fails.
        return ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void liveTextLoadsItsOlderItemsFromTheFooter() throws Exception {
        final ListView text = open(1, 50424, "篮球比赛").roomFragment.commentList;
        await(() -> rows(text) == 20);
        // The last position of the wrapped adapter is the footer; building and clicking its view
        // asks for the next page, taking the rows from 20 to 25.
        text.getAdapter().getView(text.getAdapter().getCount() - 1, null, text).performClick();
        await(() -> rows(text) == 25);
        // With the pull header at position 0, position 25 is the last of the 25 rows, the oldest
        // item, whose text is held in the field guestTeam.
        assertEquals("比赛开始，双方球员入场。", ((com.evrotia.app.broadcastroom.model.MatchInfo) text.getAdapter().getItem(25)).guestTeam);
    }

    @Test
    public void realListShowsTheRoomsAndOpensOne() throws Exception {
        // The R.id.real button starts RealActivity; the test builds it from the recorded intent
        // rather than letting it launch.
        EntranceActivity entrance = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        entrance.findViewById(R.id.real).performClick();
        RealActivity real = Robolectric.buildActivity(RealActivity.class, shadowOf(entrance).getNextStartedActivity()).setup().get();
        final ListView games = (ListView) real.findViewById(R.id.real_games_list);
        // getCount is read on the list itself, so any header or footer views count toward the 13.
        await(() -> games.getCount() == 13);
        // Clicking position 1 must start BasketballActivity; the short idle lets the click's
        // posted work run first.
        games.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals(BasketballActivity.class.getName(), shadowOf(real).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void commentIsPostedAndReadBackInTheChat() throws Exception {
        final BaseActivity activity = open(1, 50424, "篮球比赛");
        ((android.widget.RadioButton) activity.findViewById(R.id.radiobtn_for_chat)).setChecked(true);
        // Checking the chat button adds the chat fragment; idling and executing pending
        // transactions make its views, such as R.id.chats, findable before the comment is sent.
        shadowOf(Looper.getMainLooper()).idle();
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.showCommentPanel();
        activity.commentEdit.setText("好球！");
        activity.sendComment();
        final ListView chats = (ListView) activity.findViewById(R.id.chats);
        // The chat list polls for newer comments every 15 s.
        for (int i = 0; i < 40 && rows(chats) == 0; i++) {
            // Up to 40 turns of one second of looper time, about 40 s of virtual time, so more
            // than two of the 15-second polls can run.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        assertEquals(1, rows(chats));
        // Item 1 rather than 0 because this is the wrapping adapter and position 0 is the pull
        // header.
        assertEquals("好球！", ((com.evrotia.app.broadcastroom.model.Chat) chats.getAdapter().getItem(1)).content);
    }

    /**
     * Reads a response body as UTF-8 straight from the server, so checks can look at its stored
     * state instead of the views.
     */
    static String get(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    @Test
    public void tappingATeamLogoBacksItAfterTheTapsStop() throws Exception {
        final BaseActivity activity = open(2, 50492, "足球比赛");
        final android.view.View hostLogo = activity.findViewById(R.id.broadcast_room_host_logo);
        await(() -> hostLogo.isEnabled());
        // Reads the host's count, element 0 of the stat's "v" array, before any tap, so the later
        // check is relative to whatever earlier requests left there.
        int before = new org.json.JSONObject(get("http://api.live.example/live/program/50492/stat")).getJSONArray("v").getInt(0);
        hostLogo.performClick();
        hostLogo.performClick();
        // Two quick taps, then four seconds of looper time; the server's count must then have
        // risen by one rather than two, so the taps go out together once they stop.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        await(() -> new org.json.JSONObject(get("http://api.live.example/live/program/50492/stat")).getJSONArray("v").getInt(0) == before + 1);
    }

    @Test
    public void flowersEarnedAreSentToTheHost() throws Exception {
        final BaseActivity activity = open(0, 50254, "综合赛事");
        ((android.widget.RadioButton) activity.findViewById(R.id.radiobtn_for_flower)).setChecked(true);
        activity.getSupportFragmentManager().executePendingTransactions();
        final TextView send = (TextView) activity.findViewById(R.id.present_flower_now);
        final TextView emcee = (TextView) activity.findViewById(R.id.present_flower_emcee_name);
        // Waits until the button shows three flowers earned and the emcee name given at launch, so
        // the click sends a known number.
        await(() -> send.getText().toString().equals("献花(3)") && emcee.getText().toString().equals("主播"));
        send.performClick();
        final TextView sent = (TextView) activity.findViewById(R.id.flowers_have_sent);
        await(() -> sent.getText().toString().contains("3"));
        // The rank list must then hold a single entry, the posting nickname with its 3 flowers, as
        // exact JSON text.
        assertEquals("[{\"n\":\"网友\",\"v\":3}]", get("http://api.example/comment/program/50254/rank/20"));
    }

    @Test
    public void shakingVotesForTheChosenSide() throws Exception {
        final BaseActivity activity = open(1, 50424, "篮球比赛");
        await(() -> activity.hostLogo.isEnabled());
        int before = new org.json.JSONObject(get("http://broadcast.example/live/program/50424/stat")).getJSONArray("v").getInt(0);
        int shown = Integer.parseInt(activity.hostSupportText.getText().toString());
        android.hardware.SensorManager sensors = (android.hardware.SensorManager) activity.getSystemService(android.content.Context.SENSOR_SERVICE);
        // Robolectric's sensor manager starts without this accelerometer, so it is added before
        // the shake tab is checked.
        android.hardware.Sensor accelerometer = org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        ((android.widget.RadioButton) activity.findViewById(R.id.radiobtn_for_shake)).setChecked(true);
        activity.getSupportFragmentManager().executePendingTransactions();
        // A shake before a side is chosen scores nothing.
        shake(sensors, accelerometer);
        // Four seconds of looper time with no side chosen; the shake cover must still be GONE, so
        // that shake counted for nothing.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        assertEquals(android.view.View.GONE, activity.shakeCover.getVisibility());
        activity.shakeFragment.chooseHostButton.performClick();
        shake(sensors, accelerometer);
        // After choosing the host side, both the shown support count and element 0 of the server's
        // "v" must rise, the latter by exactly one.
        await(() -> Integer.parseInt(activity.hostSupportText.getText().toString()) > shown);
        await(() -> new org.json.JSONObject(get("http://broadcast.example/live/program/50424/stat")).getJSONArray("v").getInt(0) == before + 1);
    }

    /**
     * Sends four readings 100 ms apart in both looper and real time; i % 2 * 60 gives x values 0,
     * 60, 0, 60, a sharp swing back and forth on one axis.
     */
    static void shake(android.hardware.SensorManager sensors, android.hardware.Sensor accelerometer) throws InterruptedException {
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(100);
            shadowOf(sensors).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder
                    .newBuilder(accelerometer, new float[] {i % 2 * 60, 0, 0}).build());
        }
    }

    /**
     * Finds a view by id on one of the room fragment's pages; a ListView reports its adapter's
     * items and any other container its child views, so one helper counts both kinds.
     */
    static int count(BaseActivity activity, int page, int list) {
        android.view.View view = activity.roomFragment.pageViews.get(page).findViewById(list);
        return view instanceof ListView ? ((ListView) view).getAdapter().getCount() : ((android.view.ViewGroup) view).getChildCount();
    }

    @Test
    public void sportTabsShowTheirMatchData() throws Exception {
        final BaseActivity basketball = open(1, 50424, "篮球比赛");
        // Page 1 must hold 12 team statistic rows and page 2 three host player views; page 3's
        // image counter then reads " / 2".
        await(() -> count(basketball, 1, R.id.basketball_team_datas) == 12
                && count(basketball, 2, R.id.basketball_players_host_static_container) == 3);
        final TextView photos = (TextView) basketball.roomFragment.pageViews.get(3).findViewById(R.id.image_count);
        await(() -> photos.getText().toString().equals(" / 2"));
        // The football room is opened while the basketball room is still alive, and its pages 1 to
        // 3 are checked the same way.
        final BaseActivity football = open(2, 50492, "足球比赛");
        await(() -> count(football, 1, R.id.football_first_players_host_static_container) == 3
                && count(football, 2, R.id.football_events) == 4 && count(football, 3, R.id.football_statistics) == 16);
    }

    @Test
    public void chatPagesQuotesRepliesAndShowsImages() throws Exception {
        final BaseActivity activity = open(2, 50492, "足球比赛");
        ((android.widget.RadioButton) activity.findViewById(R.id.radiobtn_for_chat)).setChecked(true);
        activity.getSupportFragmentManager().executePendingTransactions();
        final ListView chats = (ListView) activity.findViewById(R.id.chats);
        // The chat first shows 20 rows; the footer click, as in the live text, loads five more.
        await(() -> rows(chats) == 20);
        android.widget.ListAdapter adapter = chats.getAdapter();
        adapter.getView(adapter.getCount() - 1, null, chats).performClick();
        await(() -> rows(chats) == 25);
        // With the header at position 0, position 3 is the third row, whose image view must be
        // visible.
        assertEquals(android.view.View.VISIBLE, adapter.getView(3, null, chats).findViewById(R.id.new_chat_image).getVisibility());
        // Reply on position 1, the newest row, quotes it in the comment sent next; once a 26th row
        // appears, the new row at position 1 must show the text of the row pushed to position 2.
        adapter.getView(1, null, chats).findViewById(R.id.new_chat_reply).performClick();
        activity.commentEdit.setText("说得对");
        activity.sendComment();
        for (int i = 0; i < 40 && rows(chats) == 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        final String quoted = ((com.evrotia.app.broadcastroom.model.Chat) adapter.getItem(2)).content;
        await(() -> ((TextView) adapter.getView(1, null, chats).findViewById(R.id.reply_content)).getText().toString().equals(quoted));
    }

    /** Checks the room's menu tab and taps its item at this position. */
    static void tapMenu(BaseActivity activity, int position) {
        // The short idle lets the room settle before the menu tab is checked; the menu then shows
        // as a dialog whose content view's first child is the grid.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        ((android.widget.RadioButton) activity.findViewById(R.id.radiobtn_for_menu)).setChecked(true);
        android.widget.GridView grid = (android.widget.GridView) ((android.view.ViewGroup) org.robolectric.shadows.ShadowDialog
                .getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        // The item click carries the adapter's own id for that position.
        grid.performItemClick(null, position, grid.getAdapter().getItemId(position));
    }

    @Test
    public void menuSharesAScreenshotAndKeepsNicknames() throws Exception {
        final BaseActivity activity = open(2, 50492, "足球比赛");
        // The menu button is disabled until the room has loaded, so the taps wait for it.
        await(() -> activity.findViewById(R.id.radiobtn_for_menu).isEnabled());
        // Item 0 shares: it starts ShareOptionActivity with a "pic" path to a screenshot file that
        // must not be empty.
        tapMenu(activity, 0);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareOptionActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(new java.io.File(share.getStringExtra("pic")).length() > 0);
        // Item 1 leads through more options to the nickname screen, where submitting adds one
        // history row and stores the name under "nickname" in app_prefs.
        tapMenu(activity, 1);
        MoreOptionsActivity more = Robolectric.buildActivity(MoreOptionsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        more.findViewById(R.id.more_settings_nickname).performClick();
        NicknameSettingsActivity nickname = Robolectric.buildActivity(NicknameSettingsActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();
        ((android.widget.EditText) nickname.findViewById(R.id.nickname_input)).setText("红魔球迷");
        nickname.findViewById(R.id.nickname_submit).performClick();
        assertEquals(1, ((ListView) nickname.findViewById(R.id.nickname_history)).getAdapter().getCount());
        assertEquals("红魔球迷", nickname.getSharedPreferences("app_prefs", 0).getString("nickname", ""));
    }

    @Test
    public void registeredUserSignsInWithItsPassword() throws Exception {
        final LoginSettingsActivity login = Robolectric.buildActivity(LoginSettingsActivity.class).setup().get();
        ((android.widget.EditText) login.findViewById(R.id.login_name_input)).setText("球迷甲");
        ((android.widget.EditText) login.findViewById(R.id.login_passwd_input)).setText("secret");
        // Before registering, signing in with this name shows the error toast.
        login.findViewById(R.id.login_with_3g).performClick();
        await(() -> "用户名或密码错误".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // Registering with the same fields finishes the screen and starts LoginSuccessActivity.
        login.findViewById(R.id.register_with_3g).performClick();
        await(() -> login.isFinishing());
        assertEquals(LoginSuccessActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        final LoginSettingsActivity again = Robolectric.buildActivity(LoginSettingsActivity.class).setup().get();
        ((android.widget.EditText) again.findViewById(R.id.login_name_input)).setText("球迷甲");
        ((android.widget.EditText) again.findViewById(R.id.login_passwd_input)).setText("wrong");
        again.findViewById(R.id.login_with_3g).performClick();
        // A wrong password must both show the toast and leave the screen open; the right one then
        // finishes it and stores the name under user_name.
        await(() -> "用户名或密码错误".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()) && !again.isFinishing());
        ((android.widget.EditText) again.findViewById(R.id.login_passwd_input)).setText("secret");
        again.findViewById(R.id.login_with_3g).performClick();
        await(() -> again.isFinishing());
        assertEquals("球迷甲", again.getSharedPreferences("app_prefs", 0).getString("user_name", ""));
        // The error reply {"message":...} holds "sage" in its text; it is still no sign-in.
        final LoginSettingsActivity other = Robolectric.buildActivity(LoginSettingsActivity.class).setup().get();
        ((android.widget.EditText) other.findViewById(R.id.login_name_input)).setText("sage");
        ((android.widget.EditText) other.findViewById(R.id.login_passwd_input)).setText("secret");
        // Toasts are counted instead of reading the latest text, because the latest toast already
        // holds the same error message from the earlier attempt.
        final int shown = org.robolectric.shadows.ShadowToast.shownToastCount();
        other.findViewById(R.id.login_with_3g).performClick();
        await(() -> org.robolectric.shadows.ShadowToast.shownToastCount() > shown);
        assertEquals("用户名或密码错误", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // user_name still holds the earlier sign-in, so the failed attempt wrote nothing.
        assertEquals("球迷甲", other.getSharedPreferences("app_prefs", 0).getString("user_name", ""));
    }

    @Test
    public void failedLiveTextLoadEndsTheFooterSpinner() throws Exception {
        // The stand-in has no room 50999, so its live text fails to load.
        final ListView text = open(1, 50999, "篮球比赛").roomFragment.commentList;
        // The failed first load shows one toast.
        await(() -> org.robolectric.shadows.ShadowToast.shownToastCount() == 1);
        final android.view.View footer = text.getAdapter().getView(text.getAdapter().getCount() - 1, null, text);
        final android.view.View spinner = footer.findViewById(R.id.xlistview_footer_progressbar);
        footer.performClick();
        // The spinner is checked right after the click, before any looper time passes, and the
        // failure must then hide it again.
        assertEquals(android.view.View.VISIBLE, spinner.getVisibility());
        await(() -> spinner.getVisibility() != android.view.View.VISIBLE);
        assertEquals("加载失败，请稍后重试", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
