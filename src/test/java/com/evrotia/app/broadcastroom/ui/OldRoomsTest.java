/*
 * Opens the older room classes through LiveRoomLauncher with ids in the 30000s and checks them
 * against the server started by StubServer. showsRoom does the shared walk: it waits for the game
 * title, checks the participant count, waits for two live-text comments and the emcee line,
 * switches to the chat tab, checks the first row's author, reads the clip URL's AMR header,
 * registers that URL with ShadowMediaPlayer, then clicks the clip until it disables and its
 * playing animation runs. Each sport test adds only class and header checks, and two more cover
 * recording and replying in the chat and a failed live-text load.
 */
package com.evrotia.app.broadcastroom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evrotia.app.broadcastroom.R;
import com.evrotia.app.common.LiveRoomLauncher;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

/**
 * The older rooms (ids 20001-49999) open for each room type through common.LiveRoomLauncher, and
 * show the header,
 * the live text and the chat, whose voice message plays, from the stand-in (data/liveold).
 */
@RunWith(RobolectricTestRunner.class)
public class OldRoomsTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /** The live text's link banner animates without end: frames run only as the clock is moved on. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /**
     * At most 200 turns of 20 ms looper time and 25 ms real sleep, about 5 s of real time, then
     * one assertion so a timeout fails the test.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Passes false where LiveRoomsTest passes true, with "小明" as the host name the live fragment
     * later shows as "主播 : 小明".
     */
    private static BroadcastBaseActivity open(int roomType, long gameId) {
        Intent it = LiveRoomLauncher.buildRoomIntent(RuntimeEnvironment.getApplication(), roomType, (int) gameId,
                false, "小明", "娱乐直击", false);
        return Robolectric.buildActivity(activityClass(it), it).setup().get();
    }

    /**
     * A class name that cannot be loaded becomes an AssertionError, so the helper needs no checked
     * exception.
     */
    @SuppressWarnings("unchecked")
    private static Class<? extends BroadcastBaseActivity> activityClass(Intent it) {
        try {
            return (Class<? extends BroadcastBaseActivity>) Class.forName(it.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the room and checks its header, live text and chat with a voice message that plays. */
    private static BroadcastBaseActivity showsRoom(int roomType, long gameId, String title, String text) throws Exception {
        BroadcastBaseActivity room = open(roomType, gameId);
        TextView game = room.findViewById(R.id.broadcast_room_current_game);
        await(() -> title.equals(game.getText().toString()));
        assertEquals("参与 : 57", ((TextView) room.findViewById(R.id.broadcast_room_participate_users)).getText().toString());

        BroadcastLiveFragment live = (BroadcastLiveFragment) room.getSupportFragmentManager()
                .findFragmentById(R.id.broadcast_room_fragment_container);
        // The fragment's comment data is read directly; the newest comment is at adapter position
        // 0.
        await(() -> live.roomData.comments.size() == 2);
        View newest = live.commentAdapter.getView(0, null, live.commentList);
        assertTrue(((TextView) newest.findViewById(R.id.comment_content)).getText().toString().startsWith(text));
        assertEquals("主播 : 小明", live.emceeText.getText().toString());

        ((RadioButton) room.findViewById(R.id.radiobtn_for_chat)).setChecked(true);
        // Checking the chat button adds the fragment; the short idle commits it so
        // findFragmentByTag("chat") can find it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        ChatFragment chat = (ChatFragment) room.getSupportFragmentManager().findFragmentByTag("chat");
        android.widget.ListView chats = chat.getView().findViewById(R.id.chats);
        // Unwrapped so counts and positions leave out the list's header and footer.
        android.widget.ListAdapter rows = ((android.widget.HeaderViewListAdapter) chats.getAdapter()).getWrappedAdapter();
        await(() -> rows.getCount() == 2);
        View voice = rows.getView(0, null, chats);
        assertEquals("老李", ((TextView) voice.findViewById(R.id.chat_author)).getText().toString());
        String url = "http://chat.sports.example:88/voice/clip.amr";
        // Reads the first five bytes directly to confirm that the URL the row plays serves an AMR
        // file.
        try (InputStream in = new URL(url).openStream()) {
            assertEquals("#!AMR", new String(in.readNBytes(5), "US-ASCII"));
        }
        // ShadowMediaPlayer needs media info for a data source before it can prepare it; here 1000
        // ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        TextView clip = voice.findViewById(R.id.audio_chat_content);
        assertEquals(View.VISIBLE, ((View) clip.getParent()).getVisibility());
        clip.performClick();
        // The clip turns disabled while it plays, so this wait shows playback began; the row's
        // playing animation must then be running.
        await(() -> !clip.isEnabled());
        assertTrue(((AnimationDrawable) voice.findViewById(R.id.audio_chat_playing).getBackground()).isRunning());
        return room;
    }

    @Test
    public void basketballRoom() throws Exception {
        BroadcastBaseActivity room = showsRoom(1, 30001, "NBA常规赛 湖人vs火箭", "湖人开场打出8-2");
        assertEquals(BasketballActivity.class, room.getClass());
        assertEquals("78", ((TextView) room.findViewById(R.id.host_score)).getText().toString());
        assertEquals("火箭", ((TextView) room.findViewById(R.id.broadcast_room_guest_name)).getText().toString());
    }

    @Test
    public void voiceClipRecordedInTheChatIsListedAndPlays() throws Exception {
        BroadcastBaseActivity room = open(1, 30001);
        ((RadioButton) room.findViewById(R.id.radiobtn_for_chat)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        ChatFragment chat = (ChatFragment) room.getSupportFragmentManager().findFragmentByTag("chat");
        chat.getView().findViewById(R.id.reply).performClick();
        room.findViewById(R.id.make_comment_audio).performClick();
        // Every source now reports 3000 ms, so the recorded clip's label reads "3\" ".
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        View record = room.findViewById(R.id.record_comment);
        // The record button is held down for 2.3 s of real time between the down and up events.
        record.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        Thread.sleep(2300);
        record.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        room.findViewById(R.id.comment_send).performClick();
        android.widget.ListView chats = chat.getView().findViewById(R.id.chats);
        android.widget.ListAdapter rows = ((android.widget.HeaderViewListAdapter) chats.getAdapter()).getWrappedAdapter();
        // Waits for a third row, the two loaded ones plus the new clip, which appears at position
        // 0.
        for (int i = 0; i < 60 && rows.getCount() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(25);
        }
        TextView clip = rows.getView(0, null, chats).findViewById(R.id.audio_chat_content);
        assertEquals("3\" ", clip.getText().toString());
        clip.performClick();
        await(() -> !clip.isEnabled());

        // A reply from a row's reply button shows without its prefix, and a link in it stays whole.
        rows.getView(1, null, chats).findViewById(R.id.chat_reply).performClick();
        room.findViewById(R.id.comment_cancle).performClick();
        room.commentEdit.append("见 http://live.example/");
        room.findViewById(R.id.comment_send).performClick();
        // Waits for a fourth row; position 0 must show exactly the typed text, with no reply
        // prefix and the link unbroken.
        for (int i = 0; i < 60 && rows.getCount() < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(25);
        }
        assertEquals("见 http://live.example/", ((TextView) rows.getView(0, null, chats).findViewById(R.id.chat_content)).getText().toString());
    }

    @Test
    public void failedLiveTextLoadEndsTheFooterSpinner() throws Exception {
        // The stand-in has no room 30009, so its live text fails to load.
        BroadcastLiveFragment live = (BroadcastLiveFragment) open(1, 30009).getSupportFragmentManager()
                .findFragmentById(R.id.broadcast_room_fragment_container);
        // The failed first load shows one toast.
        await(() -> org.robolectric.shadows.ShadowToast.shownToastCount() == 1);
        View footer = live.commentList.getAdapter().getView(live.commentList.getAdapter().getCount() - 1, null, live.commentList);
        View spinner = footer.findViewById(R.id.xlistview_footer_progressbar);
        footer.performClick();
        // The spinner is checked right after the click, before any looper time passes, and the
        // failure must then hide it again.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        await(() -> spinner.getVisibility() != View.VISIBLE);
        assertEquals("加载失败，请稍后重试", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void footballRoom() throws Exception {
        assertEquals(FootballActivity.class, showsRoom(2, 30002, "英超 曼联vs切尔西", "曼联首开纪录").getClass());
    }

    @Test
    public void formulaOneRoom() throws Exception {
        assertEquals(FOneActivity.class, showsRoom(3, 30003, "F1 上海站正赛", "头车进站").getClass());
    }

    @Test
    public void snookerRoom() throws Exception {
        assertEquals(SnookerActivity.class, showsRoom(23, 30023, "斯诺克大师赛 丁俊晖vs奥沙利文", "丁俊晖单杆破百").getClass());
    }

    @Test
    public void tennisRoom() throws Exception {
        assertEquals(TennisActivity.class, showsRoom(24, 30024, "网球公开赛 李娜vs小威", "李娜破发").getClass());
    }

    @Test
    public void generalRoom() throws Exception {
        assertEquals(GeneralActivity.class, showsRoom(0, 30000, "娱乐直击 明星访谈", "嘉宾入场").getClass());
    }
}
