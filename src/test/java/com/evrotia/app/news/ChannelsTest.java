package com.evrotia.app.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.app.adapter.ProvinceAdapter;
import com.evrotia.app.common.LiveRoomLauncher;
import com.evrotia.app.entity.LiveGame;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/** The side menu's other channels, each with the stand-in server's data. */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    static void settle(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
    }

    /** Opens the news list, clicks the side menu's entry and opens the screen it starts. */
    static Activity openFromMenu(int entry) throws InterruptedException {
        NewsListActivity_ list = Robolectric.buildActivity(NewsListActivity_.class).setup().get();
        list.getSlidingMenu().findViewById(entry).performClick();
        Activity screen = Robolectric.buildActivity(activityOf(list), shadowOf(list).getNextStartedActivity()).setup().get();
        settle(3);
        return screen;
    }

    @SuppressWarnings("unchecked")
    static Class<Activity> activityOf(Activity from) {
        try {
            return (Class<Activity>) Class.forName(shadowOf(from).peekNextStartedActivity().getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static String get(String url) throws Exception {
        try (java.io.InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void liveListShowsTheComingGamesAndOpensTheirRooms() throws Exception {
        NowActivity_ now = (NowActivity_) openFromMenu(R.id.liveChannel);
        ListView list = now.listView.getRefreshableView();
        System.out.println("DBG " + now.emptyText.getText() + " " + now.emptyText.getVisibility() + " " + list.getAdapter() + " " + list.getCount());
        ListAdapter adapter = list.getAdapter();
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            if (adapter.getItem(i) instanceof LiveGame) {
                ids.append(((LiveGame) adapter.getItem(i)).getId()).append(' ');
            }
        }
        // Today's ended game is left out; playing, later and tomorrow's games are listed by start.
        assertEquals("50424 50302 50301 ", ids.toString());

        int playing = list.getHeaderViewsCount();
        list.performItemClick(null, playing, playing);
        Intent room = shadowOf(now).getNextStartedActivity();
        assertEquals(LiveRoomLauncher.buildLiveIntent(now, (LiveGame) adapter.getItem(playing)).getComponent(), room.getComponent());
        assertEquals(50424L, room.getLongExtra("gameId", 0));

        list.performItemClick(null, playing + 1, playing + 1);
        Intent preview = shadowOf(now).getNextStartedActivity();
        assertEquals(LivePreviewActivity_.class.getName(), preview.getComponent().getClassName());
    }

    @Test
    public void columnCountsAPollVote() throws Exception {
        QiangDiaoActivity_ column = (QiangDiaoActivity_) openFromMenu(R.id.columnChannel);
        TextView supportCount = (TextView) column.findViewById(R.id.supportCount);
        assertEquals("120", supportCount.getText().toString());

        column.setSupporter(true);
        column.onSubmit("团圆", true);
        settle(2);
        assertEquals("121", supportCount.getText().toString());
        JSONObject poll = new JSONObject(get("http://news.example/Interface/IHuQiang.ashx"));
        assertEquals(121, poll.getJSONObject("s").getInt("v"));
        assertTrue(get(poll.getString("cu")).contains("#我是正方#团圆"));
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
        assertEquals(null, search.adapter);

        search.searchInput.setText("轨道交通");
        search.actionButton.performClick();
        settle(3);
        assertTrue(search.adapter.getCount() > 0);
        assertTrue(search.adapter.getItem(0).getTitle().contains("轨道交通"));
    }

    @Test
    public void weatherShowsForThePickedCity() throws Exception {
        WeatherActivity_ weather = (WeatherActivity_) openFromMenu(R.id.ivWeatherBg);
        assertEquals("北京", weather.cityText.getText().toString());

        weather.findViewById(R.id.location).performClick();
        CitySelectActivity_ picker = Robolectric.buildActivity(CitySelectActivity_.class, shadowOf(weather).getNextStartedActivity()).setup().get();
        int shanghai = 2;
        ListView provinces = picker.provinceList;
        View row = provinces.getAdapter().getView(shanghai, null, provinces);
        provinces.performItemClick(row, shanghai, shanghai);
        GridView cities = ((ProvinceAdapter) provinces.getAdapter()).getGrids()[shanghai];
        cities.performItemClick(cities.getAdapter().getView(0, null, cities), 0, 0);
        assertTrue(picker.isFinishing());

        weather.onResume();
        settle(3);
        assertEquals("上海", weather.cityText.getText().toString());
        assertEquals("小雨", ((TextView) weather.findViewById(R.id.introduce)).getText().toString());
    }
}
