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
        for (int i = 0; i < 400 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
            Thread.sleep(25);
        }
        assertTrue(condition.call());
    }

    /** Opens a room as the news app does, through LiveRoomLauncher. */
    static BaseActivity open(int type, int id, String name) throws Exception {
        return launch(type, id, name).get();
    }

    static org.robolectric.android.controller.ActivityController<? extends BaseActivity> launch(int type, int id, String name) throws Exception {
        Intent intent = LiveRoomLauncher.buildRoomIntent(RuntimeEnvironment.getApplication(), type, id, true, "主播", name, false);
        @SuppressWarnings("unchecked")
        Class<? extends BaseActivity> room = (Class<? extends BaseActivity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(room, intent).setup();
    }

    @Test
    public void everyRoomTypeOpensWithItsHeaderAndLiveText() throws Exception {
        Object[][] rooms = {{1, 50424, NewBasketballActivity.class}, {0, 50254, NewGeneralActivity.class},
                {2, 50492, NewFootballActivity.class},
                {4, 50302, BroadcastRoomActivity2.class}, {23, 50323, BroadcastRoomActivity3.class},
                {24, 50324, NewTennisActivity.class}};
        for (Object[] r : rooms) {
            org.robolectric.android.controller.ActivityController<? extends BaseActivity> controller = launch((Integer) r[0], (Integer) r[1], "直播");
            final BaseActivity activity = controller.get();
            assertEquals(r[2], activity.getClass());
            final TextView online = (TextView) activity.findViewById(R.id.broadcast_room_online_users);
            final ListView text = activity.roomFragment.commentList;
            await(() -> online.getText().toString().matches("在线.*\\d{3}"));
            await(() -> rows(text) == 5);
            controller.pause().stop().destroy();
        }
    }

    /** The list's own rows, without the pull header and footer. */
    static int rows(ListView list) {
        return ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void commentIsPostedAndReadBackInTheChat() throws Exception {
        final BaseActivity activity = open(1, 50424, "篮球比赛");
        ((android.widget.RadioButton) activity.findViewById(R.id.radiobtn_for_chat)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.showCommentPanel();
        activity.commentEdit.setText("好球！");
        activity.sendComment();
        final ListView chats = (ListView) activity.findViewById(R.id.chats);
        // The chat list polls for newer comments every 15 s.
        for (int i = 0; i < 40 && rows(chats) == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        assertEquals(1, rows(chats));
        assertEquals("好球！", ((com.evrotia.app.broadcastroom.model.Chat) chats.getAdapter().getItem(1)).content);
    }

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
        int before = new org.json.JSONObject(get("http://api.live.example/live/program/50492/stat")).getJSONArray("v").getInt(0);
        hostLogo.performClick();
        hostLogo.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        await(() -> new org.json.JSONObject(get("http://api.live.example/live/program/50492/stat")).getJSONArray("v").getInt(0) == before + 1);
    }

    @Test
    public void flowersEarnedAreSentToTheHost() throws Exception {
        final BaseActivity activity = open(0, 50254, "综合赛事");
        ((android.widget.RadioButton) activity.findViewById(R.id.radiobtn_for_flower)).setChecked(true);
        activity.getSupportFragmentManager().executePendingTransactions();
        final TextView send = (TextView) activity.findViewById(R.id.present_flower_now);
        await(() -> send.getText().toString().equals("献花(3)"));
        send.performClick();
        final TextView sent = (TextView) activity.findViewById(R.id.flowers_have_sent);
        await(() -> sent.getText().toString().contains("3"));
        assertEquals("[{\"n\":\"网友\",\"v\":3}]", get("http://api.example/comment/program/50254/rank/20"));
    }
}
