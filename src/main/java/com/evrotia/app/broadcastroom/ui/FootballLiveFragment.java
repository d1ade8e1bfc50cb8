/*
 * Runs a football room fragment that fills its pages from HTTP requests sent through the
 * activity's Volley queue. queueMatchRequests sends a schedule request, two player-stat requests
 * and one team-stat request. The schedule reply looks up the match id by team names and then
 * queues the events request. The other listeners each parse their reply into a field list and post
 * a numbered message to viewHandler, which refreshes an adapter or rebuilds the player tables. A
 * background thread posts one more message once the activity's host and guest names are set, and
 * setupHeader needs the views that initListView looks up.
 */
package com.evrotia.app.broadcastroom.ui;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evrotia.app.broadcastroom.R;
import com.evrotia.app.broadcastroom.adapter.FootballEventAdapter;
import com.evrotia.app.broadcastroom.adapter.FootballStatisticsAdapter;
import com.evrotia.app.broadcastroom.data.BroadcastParser;
import com.evrotia.app.broadcastroom.model.MatchBrief;
import com.evrotia.app.broadcastroom.model.Notice;
import com.evrotia.app.broadcastroom.model.PlayerStats;
import com.evrotia.app.broadcastroom.model.Vote;
import com.evrotia.app.broadcastroom.view.CenterRadioButton;
import com.evrotia.app.broadcastroom.view.DisableSwipeViewPager;
import com.evrotia.app.broadcastroom.view.SyncHorizontalScrollView;
import com.evrotia.app.broadcastroom.view.SyncScrollView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Football room with four pages: broadcast, starting players, match events and team statistics.
 * Network listeners post numbered messages to viewHandler, which updates the views.
 */
public class FootballLiveFragment extends SpeechFragment
{
    /**
     * Labels on the statistics page; message 3 sets them to the host and guest names.
     */
    private TextView statisticsGuestText, statisticsHostText;

    /**
     * Host and guest tabs of the players page; message 3 writes the team names on them.
     */
    private CenterRadioButton hostRadio, guestRadio;

    private FootballStatisticsAdapter statisticsAdapter;

    private FootballEventAdapter eventAdapter;

    /**
     * Tab group that switches the players page between host and guest tables; its listener is set
     * in setupHeader.
     */
    private RadioGroup firstPlayersTabs;

    /**
     * titlesScroll is the header row; hostDataScroll and guestDataScroll hold each team's data
     * columns, and titlesScroll is linked to only one of them at a time.
     */
    private SyncHorizontalScrollView titlesScroll, hostDataScroll, guestDataScroll;

    /**
     * Vertical scroll views kept in step in pairs per team, linked in initListView.
     */
    private SyncScrollView hostStaticScroll, hostPlayersScroll, guestStaticScroll, guestPlayersScroll;

    /**
     * Targets of fillPlayerTables: the static containers get number and name rows, the others get
     * the stat rows.
     */
    private LinearLayout hostContainer, hostStaticContainer, guestContainer, guestStaticContainer;

    /**
     * Parsed from the teamType 0 reply (updateType 2) and drawn into the host tables.
     */
    private ArrayList<PlayerStats> startingPlayers = new ArrayList<PlayerStats>();

    /**
     * Parsed from the teamType 1 reply (updateType 4) and drawn into the guest tables.
     */
    private ArrayList<PlayerStats> playerTechs = new ArrayList<PlayerStats>();

    /**
     * Today's schedule, filled by ScheduleListener and searched by findGameId.
     */
    private ArrayList<MatchBrief> games = new ArrayList<MatchBrief>();

    /**
     * Match events; the same list object backs eventAdapter.
     */
    private ArrayList<Vote> events = new ArrayList<Vote>();

    /**
     * Team statistics; the same list object backs statisticsAdapter.
     */
    private ArrayList<Notice> statistics = new ArrayList<Notice>();

    /**
     * Match id found in today's schedule for this room's teams; it stays 0 until a match is found,
     * and only a nonzero value leads to an events request.
     */
    private int matchIndex = 0;

    private ListView eventList, statisticsList;

    /**
     * Handles one player-stat reply; updateType picks the target list and the handler message, 2
     * for host and 4 for guest, and any other value is ignored.
     */
    private class PlayerTechListener implements Response.Listener<String>
    {
        private int updateType;

        public PlayerTechListener(int updateType)
        {
            this.updateType = updateType;
        }

        @Override
        public void onResponse(String response)
        {
            // A body that reads null, in any case and with surrounding whitespace, is not parsed
            // and posts no message, so the tables keep what they show.
            if (!response.trim().equalsIgnoreCase("null"))
            {
                switch (updateType)
                {
                case 2:
                {
                    BroadcastParser.parsePlayers(response, startingPlayers);
                    viewHandler.obtainMessage(2).sendToTarget();
                    break;
                }
                case 4:
                {
                    BroadcastParser.parsePlayers(response, playerTechs);
                    viewHandler.obtainMessage(4).sendToTarget();
                    break;
                }
                }
            }
        }
    }

    private class TeamStatsListener implements Response.Listener<String>
    {
        @Override
        public void onResponse(String response)
        {
            if (!response.trim().equalsIgnoreCase("null"))
            {
                // Parses into the list behind statisticsAdapter; message 1 then refreshes the list
                // view.
                BroadcastParser.parseStatistics(response, statistics);
                viewHandler.obtainMessage(1).sendToTarget();
            }
        }
    }

    /**
     * Parses the day's schedule, finds this room's match id and chains the events request, because
     * the events URL needs that id.
     */
    private class ScheduleListener implements Response.Listener<JSONObject>
    {
        @Override
        public void onResponse(JSONObject response)
        {
            BroadcastParser.parseGameList(response.toString(), games);
            // Example: a schedule entry with the same host and guest names as roomInfo and id 5
            // gives matchIndex 5; with no such entry it stays 0 and no events request is sent.
            matchIndex = findGameId(games, roomActivity.roomInfo.hostTeam, roomActivity.roomInfo.guestTeam);
            Log.i("M", "m = " + matchIndex);
            if (matchIndex != 0)
            {
                roomActivity.requestQueue.add(buildEventsRequest(matchIndex));
            }
        }
    }

    private class EventsListener implements Response.Listener<JSONObject>
    {
        @Override
        public void onResponse(JSONObject response)
        {
            Log.i("EVENTS", response.toString());
            // Parses into the list behind eventAdapter; message 0 then refreshes the event list.
            BroadcastParser.parseEvents(response.toString(), events);
            viewHandler.obtainMessage(0).sendToTarget();
        }
    }

    /**
     * Rebuilds one team's tables: for each player, one name row goes into static_container and one
     * stat row into data_container at the same index, so both columns line up row for row.
     */
    protected void fillPlayerTables(ArrayList<PlayerStats> players,
            LinearLayout static_container,
            LinearLayout data_container)
    {
        int order = 0;
        // Clearing first makes a repeated reply replace the rows instead of adding a second copy.
        static_container.removeAllViews();
        data_container.removeAllViews();
        LinearLayout layout_data;
        for (PlayerStats player : players)
        {
            LinearLayout static_item = (LinearLayout) View.inflate(roomActivity,
                    R.layout.football_first_player_staitc_data_item,
                    null);
            ImageView tag = (ImageView) static_item
                    .findViewById(R.id.football_fp_tag);
            TextView number = (TextView) static_item
                    .findViewById(R.id.football_fp_number);
            TextView name = (TextView) static_item
                    .findViewById(R.id.football_fp_name);
            // the first eleven entries are the starters
            if (order <= 10)
            {
                tag.setImageResource(R.drawable.indicator_red_big);
            }
            else if (player.passAttempt > 0)
            {
                // Entries after the eleventh get a green tag only when passAttempt is above zero;
                // otherwise the tag keeps whatever the inflated layout sets. Example: order 11
                // with passAttempt 0 gets no new image.
                tag.setImageResource(R.drawable.indicator_green_big);
            }
            // Appending an empty string hands setText text; if these fields are ints, a bare value
            // would select the TextView overload that reads a string resource id.
            number.setText(player.number + "");
            name.setText(player.name);

            layout_data = (LinearLayout) View.inflate(roomActivity,
                    R.layout.football_first_player_data_item,
                    null);
            TextView pos = (TextView) layout_data.findViewById(R.id.football_fp_pos);
            TextView shot = (TextView) layout_data.findViewById(R.id.football_fp_shot);
            TextView goal = (TextView) layout_data.findViewById(R.id.football_fp_goal);
            TextView pb = (TextView) layout_data.findViewById(R.id.football_fp_pb);
            TextView tp = (TextView) layout_data.findViewById(R.id.football_fp_tp);
            TextView bk = (TextView) layout_data.findViewById(R.id.football_fp_bk);
            TextView sp = (TextView) layout_data.findViewById(R.id.football_fp_sp);
            TextView tk = (TextView) layout_data.findViewById(R.id.football_fp_tk);
            TextView hb = (TextView) layout_data.findViewById(R.id.football_fp_hb);
            TextView as = (TextView) layout_data.findViewById(R.id.football_fp_as);
            TextView fight = (TextView) layout_data.findViewById(R.id.football_fp_fight);
            TextView foul = (TextView) layout_data.findViewById(R.id.football_fp_foul);
            TextView card = (TextView) layout_data.findViewById(R.id.football_fp_card);
            pos.setText(player.position);
            shot.setText(player.shot + "");
            goal.setText(player.goal + "");
            // Pair cells read first/second, e.g. passSuccess 12 and passAttempt 15 show 12/15; the
            // speed pass, foul and card cells use the same slash form.
            pb.setText(player.passSuccess + "/" + player.passAttempt);
            tp.setText(player.throughPass + "");
            bk.setText(player.block + "");
            sp.setText(player.speedPassSuccess + "/" + player.speedPass);
            tk.setText(player.tackles + "");
            hb.setText(player.headBlocks + "");
            as.setText(player.assist + "");
            fight.setText(player.savedBlock + "");
            foul.setText(player.foul + "/" + player.fouled);
            card.setText(player.yellowCard + "/" + player.redCard);
            // Odd rows get 0x08FFFFFF, white at alpha 8 of 255, a faint stripe; even rows get
            // 0xFFFFFF, whose alpha byte is 0, so they are fully transparent. Example: orders 0,
            // 1, 2 give clear, faint, clear.
            if (order % 2 == 1)
            {
                static_item.setBackgroundColor(0x08FFFFFF);
                layout_data.setBackgroundColor(0x08FFFFFF);
            }
            else
            {
                static_item.setBackgroundColor(0xFFFFFF);
                layout_data.setBackgroundColor(0xFFFFFF);
            }
            // Both rows are added in the same pass so their indexes stay paired.
            static_container.addView(static_item);
            data_container.addView(layout_data);
            order++;
        }
    }

    /**
     * teamType 0 requests host data and 1 guest data; queueMatchRequests pairs them with updateType 2
     * and 4 so each reply fills the matching table.
     */
    private StringRequest buildPlayerTechRequest(long mid, int teamType,
            int updateType)
    {
        Log.i("NewFootballLiveFragment",
                "url : http://newdata.example/jsonInterface/index.php/football/data/playerstech?id="
                        + mid + "&t=" + teamType);
        // Example: mid 42 and teamType 1 give a URL ending in id=42&t=1.
        String url = "http://newdata.example/jsonInterface/index.php/football/data/playerstech?id="
                + mid + "&t=" + teamType;
        // No error listener is passed, so a failed request reaches no code here and posts no
        // message.
        return new StringRequest(Request.Method.GET, url,
                new PlayerTechListener(updateType), null);
    }

    /**
     * Builds the events request for the match id that findGameId returned; m is that id.
     */
    private JsonObjectRequest buildEventsRequest(int m)
    {
        // The cast selects the constructor that takes a JSONObject body; null sends no body.
        return new JsonObjectRequest(Request.Method.GET,
                "http://score.example/score/DataHandler.ashx?dataType=21&m="
                        + m,
                (JSONObject) null, new EventsListener(), null);
    }

    /**
     * Requests the schedule for the device's current date in its default time zone.
     */
    private JsonObjectRequest buildScheduleRequest()
    {
        // Locale.US keeps the date in ASCII digits, four-digit year then two-digit month and day,
        // whatever the device locale.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd",
                Locale.US);
        Calendar calendar = Calendar.getInstance();
        return new JsonObjectRequest(
                Request.Method.GET,
                "http://score.example/sportsdata/schedule.ashx?lg=-1&ty=0&d="
                        + sdf1.format(calendar.getTime()), (JSONObject) null,
                new ScheduleListener(), null);
    }

    /**
     * Called with roomActivity.gameId, which is sent as the lid parameter.
     */
    private StringRequest buildTeamStatsRequest(long lid)
    {
        Log.i("NewFootballLiveFragment",
                "http://newdata.example/jsonInterface/index.php/football/data/teamtech?lid="
                        + lid);
        String url = "http://newdata.example/jsonInterface/index.php/football/data/teamtech?lid="
                + lid;
        return new StringRequest(Request.Method.GET, url, new TeamStatsListener(), null);

    }

    /**
     * Returns the id of the first game whose host and guest names both equal the given ones,
     * compared case- and order-sensitively; 0 means no match. Example: a game listed as A vs B is
     * found for (A, B) but not for (B, A). hostName must not be null.
     */
    public int findGameId(ArrayList<MatchBrief> games, String hostName,
            String guestName)
    {
        for (MatchBrief game : games)
        {
            if (hostName.equals(game.hostTeam) && guestName.equals(game.guestTeam))
            {
                return game.id;
            }
        }
        return 0;
    }

    /**
     * Inflates the football layout without attaching it to container, and fills the inherited
     * rootView, radioGroup and viewPager fields.
     */
    @Override
    public void onCreateContainer(LayoutInflater inflater, ViewGroup container)
    {
        rootView = inflater
                .inflate(R.layout.fragment_football_broadcast,
                        container, false);
        radioGroup = (RadioGroup) rootView
                .findViewById(R.id.broadcast_room_football_tabs);
        viewPager = (DisableSwipeViewPager) rootView
                .findViewById(R.id.football_views);
    }

    @Override
    public void onLayoutReady()
    {
        // Tab ids in the same order as the pages added to pageViews in initListView: broadcast,
        // players, events, statistics.
        radioIds = new int[] { R.id.football_tab_for_broadcast,
                R.id.football_tab_for_starter, R.id.football_tab_for_event,
                R.id.football_tab_for_statistics };
    }

    /**
     * Checks the broadcast tab, queues the match requests, wires the host/guest switch and starts
     * the name-waiting thread; firstPlayersTabs and the scroll views must already be set by
     * initListView.
     */
    @Override
    public void setupHeader()
    {
        super.setupHeader();
        RadioButton btnBroadcast = (RadioButton) rootView
                .findViewById(R.id.football_tab_for_broadcast);
        btnBroadcast.setChecked(true);
        queueMatchRequests();
        firstPlayersTabs
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(RadioGroup arg0,
                            int checkedId)
                    {
                        // Only one team's scrolls are visible; titlesScroll is re-pointed so the
                        // header drives the visible data columns. Both data scrolls already drive
                        // titlesScroll from initListView, and any other checkedId changes nothing.
                        if (checkedId == R.id.football_first_players_host)
                        {
                            guestDataScroll.setVisibility(View.GONE);
                            guestStaticScroll.setVisibility(View.GONE);
                            hostDataScroll.setVisibility(View.VISIBLE);
                            hostStaticScroll.setVisibility(View.VISIBLE);
                            titlesScroll.setSyncedView(hostDataScroll);
                        }
                        else if (checkedId == R.id.football_first_players_guest)
                        {
                            hostDataScroll.setVisibility(View.GONE);
                            hostStaticScroll.setVisibility(View.GONE);
                            guestDataScroll.setVisibility(View.VISIBLE);
                            guestStaticScroll.setVisibility(View.VISIBLE);
                            titlesScroll.setSyncedView(guestDataScroll);
                        }
                    }
                });
        // Runs on its own thread so the wait does not block the caller; the views are touched only
        // in viewHandler's case 3.
        Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                // wait until both team names are known, then show them
                while (roomActivity.hostName.trim().length() <= 0
                        || roomActivity.guestName.trim().length() <= 0)
                {
                }
                viewHandler.obtainMessage(3).sendToTarget();
            }
        };
        new Thread(r).start();
    }

    @Override
    protected void onFirstLoad()
    {
    }

    /**
     * Message codes: 0 events, 1 team statistics, 2 host players, 3 team names, 4 guest players.
     * The no-argument Handler uses the looper of the thread that creates this fragment, so the
     * view updates run there.
     */
    private Handler viewHandler = new Handler()
                                 {
                                     @Override
                                     public void handleMessage(Message msg)
                                     {
                                         switch (msg.what)
                                         {
                                         case 0:
                                         {
                                             if (events != null && events.size() > 0)
                                             {
                                                 eventAdapter.notifyDataSetChanged();
                                             }
                                         }
                                         case 1:
                                         {
                                             if (statistics != null && statistics.size() > 0)
                                             {
                                                 statisticsAdapter.notifyDataSetChanged();
                                             }
                                             break;
                                         }
                                         case 2:
                                         {
                                             if (startingPlayers != null
                                                     && startingPlayers.size() > 0)
                                             {
                                                 fillPlayerTables(startingPlayers,
                                                         hostStaticContainer, hostContainer);
                                             }
                                             break;
                                         }
                                         case 3:
                                         {
                                             // The names are non-blank here because only the
                                             // waiting thread sends message 3, after its loop
                                             // ends.
                                             hostRadio.setText(roomActivity.hostName);
                                             guestRadio.setText(roomActivity.guestName);
                                             statisticsHostText
                                                     .setText(roomActivity.hostName);
                                             statisticsGuestText
                                                     .setText(roomActivity.guestName);
                                             break;
                                         }
                                         case 4:
                                         {
                                             if (playerTechs != null
                                                     && playerTechs.size() > 0)
                                             {
                                                 fillPlayerTables(playerTechs,
                                                         guestStaticContainer, guestContainer);
                                             }
                                             break;
                                         }
                                         }
                                     }
                                 };

    /**
     * Queues the schedule, host players, guest players and team statistics requests. The events
     * request is queued here only if an earlier schedule reply already set matchIndex; otherwise
     * ScheduleListener adds it. setupHeader and setupPager both call this, and each call queues a
     * new set.
     */
    private void queueMatchRequests()
    {
        roomActivity.requestQueue.add(buildScheduleRequest());
        // teamType 0 with updateType 2 fills the host tables; teamType 1 with updateType 4 fills
        // the guest tables.
        roomActivity.requestQueue.add(buildPlayerTechRequest(
                roomActivity.gameId, 0, 2));
        roomActivity.requestQueue.add(buildPlayerTechRequest(
                roomActivity.gameId, 1, 4));
        roomActivity.requestQueue.add(buildTeamStatsRequest(roomActivity.gameId));
        if (matchIndex != 0)
        {
            roomActivity.requestQueue.add(buildEventsRequest(matchIndex));
        }
    }

    /**
     * Inflates the three extra pages, registers all four in pageViews, looks up the player table
     * views, and links the scrolls and adapters; setupHeader depends on the fields set here.
     */
    @Override
    public void initListView(LayoutInflater inflater)
    {
        super.initListView(inflater);
        View playersView = inflater.inflate(
                R.layout.football_first_players, null);
        View eventsView = inflater.inflate(R.layout.football_event,
                null);
        View statisticsView = inflater
                .inflate(R.layout.football_statistics, null);
        // baseView is page 0, followed by players, events and statistics, matching the tab order
        // in radioIds.
        pageViews.add(baseView);
        pageViews.add(playersView);
        pageViews.add(eventsView);
        pageViews.add(statisticsView);
        firstPlayersTabs = (RadioGroup) playersView
                .findViewById(R.id.football_first_players_tabs);
        hostRadio = (CenterRadioButton) playersView
                .findViewById(R.id.football_first_players_host);
        guestRadio = (CenterRadioButton) playersView
                .findViewById(R.id.football_first_players_guest);
        titlesScroll = (SyncHorizontalScrollView) playersView
                .findViewById(R.id.football_first_player_titles);
        hostDataScroll = (SyncHorizontalScrollView) playersView
                .findViewById(R.id.football_first_player_host_datas);
        hostStaticScroll = (SyncScrollView) playersView
                .findViewById(R.id.football_first_players_host_static);
        hostPlayersScroll = (SyncScrollView) playersView
                .findViewById(R.id.football_host_first_players);
        hostContainer = (LinearLayout) playersView
                .findViewById(R.id.football_first_players_host_container);
        hostStaticContainer = (LinearLayout) playersView
                .findViewById(R.id.football_first_players_host_static_container);

        guestDataScroll = (SyncHorizontalScrollView) playersView
                .findViewById(R.id.football_first_player_guest_datas);
        guestStaticScroll = (SyncScrollView) playersView
                .findViewById(R.id.football_first_players_guest_static);
        guestPlayersScroll = (SyncScrollView) playersView
                .findViewById(R.id.football_guest_first_players);
        guestContainer = (LinearLayout) playersView
                .findViewById(R.id.football_first_players_guest_container);
        guestStaticContainer = (LinearLayout) playersView
                .findViewById(R.id.football_first_players_guest_static_container);

        // titlesScroll starts linked to the host data, and the tab listener in setupHeader moves
        // that link; each team's static scroll and players scroll are linked both ways.
        titlesScroll.setSyncedView(hostDataScroll);
        hostDataScroll.setSyncedView(titlesScroll);
        hostStaticScroll.setSyncedView(hostPlayersScroll);
        hostPlayersScroll.setSyncedView(hostStaticScroll);
        guestDataScroll.setSyncedView(titlesScroll);
        guestStaticScroll.setSyncedView(guestPlayersScroll);
        guestPlayersScroll.setSyncedView(guestStaticScroll);

        eventList = (ListView) eventsView
                .findViewById(R.id.football_events);
        // The adapters get the same list objects the listeners pass to the parser, so after
        // parsing the handler only needs to call notifyDataSetChanged.
        eventAdapter = new FootballEventAdapter(events);
        eventList.setAdapter(eventAdapter);
        statisticsList = (ListView) statisticsView
                .findViewById(R.id.football_statistics);
        statisticsAdapter = new FootballStatisticsAdapter(statistics);
        statisticsList.setAdapter(statisticsAdapter);
        statisticsHostText = (TextView) statisticsView
                .findViewById(R.id.football_statistics_host);
        statisticsGuestText = (TextView) statisticsView
                .findViewById(R.id.football_statistics_guest);
    }

    @Override
    public void setupPager()
    {
        // Also queues the match requests; if a schedule reply has already set matchIndex, this
        // call queues the events request as well.
        super.setupPager();
        queueMatchRequests();
    }
}
