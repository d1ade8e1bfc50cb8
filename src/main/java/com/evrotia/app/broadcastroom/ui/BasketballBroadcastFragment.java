/*
 * Runs a four-page basketball live room: the base broadcast page, a team comparison table,
 * per-team player stat tables and a swipeable photo slider. Each poll tick from the base class
 * calls queueStatsRequests. It queues two team-stat and two player-stat requests every time, and a
 * photo request only on some ticks. The Volley listeners parse the replies into shared fields and
 * post a message code to viewHandler, which redraws the matching page. setupHeader relies on the
 * views and adapters that initListView looks up, and it sends the first batch of requests itself.
 */
package com.evrotia.app.broadcastroom.ui;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evrotia.app.broadcastroom.R;
import com.evrotia.app.broadcastroom.adapter.PhotoAdapter2;
import com.evrotia.app.broadcastroom.adapter.TeamDataAdapter;
import com.evrotia.app.broadcastroom.data.BroadcastParser;
import com.evrotia.app.broadcastroom.data.TypedRequest;
import com.evrotia.app.broadcastroom.model.Album;
import com.evrotia.app.broadcastroom.model.BasketballStats;
import com.evrotia.app.broadcastroom.model.MatchText;
import com.evrotia.app.broadcastroom.model.PlayerData;
import com.evrotia.app.broadcastroom.view.CenterRadioButton;
import com.evrotia.app.broadcastroom.view.DisableSwipeViewPager;
import com.evrotia.app.broadcastroom.view.SyncHorizontalScrollView;
import com.evrotia.app.broadcastroom.view.SyncScrollView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.sojex.order.viewflow.ViewFlow;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.Response;

/**
 * Fills in the SpeechFragment hooks and sets or reads its inherited fields rootView, radioGroup,
 * viewPager, pageViews, radioIds and roomActivity.
 */
public class BasketballBroadcastFragment extends SpeechFragment {
    /**
     * Counts the ticks on which the photo request was skipped. Only message 3 sets it back to
     * zero.
     */
    private int retryCount = 0;
    /**
     * False until the first message 3 arrives, and no line sets it back to false. While it is
     * false, every tick requests photos.
     */
    private boolean pollingEnabled = false;

    private View teamDataView;
    private View playerDataView;
    private TeamDataAdapter teamDataAdapter;
    private ListView teamDataList;
    /**
     * The same list object is handed to TeamDataAdapter, so buildTeamCompareItems clears and
     * refills it in place and never replaces it.
     */
    private ArrayList<MatchText> teamCompareItems = new ArrayList<MatchText>();
    /**
     * BroadcastParser.parsePlayerStats fills these lists, and messages 1 and 2 read them to build
     * the player rows.
     */
    private ArrayList<PlayerData> hostPlayers = new ArrayList<PlayerData>();
    private ArrayList<PlayerData> guestPlayers = new ArrayList<PlayerData>();
    private RadioGroup playerTeamRadioGroup;
    private CenterRadioButton hostTeamButton;
    private CenterRadioButton guestTeamButton;
    private SyncHorizontalScrollView paramsTitleScroll;
    private SyncHorizontalScrollView hostDatasScroll;
    private SyncScrollView hostPlayersStaticScroll;
    private SyncScrollView hostPlayersScroll;
    private LinearLayout hostPlayersContainer;
    private LinearLayout hostPlayersStaticContainer;
    private SyncHorizontalScrollView guestPlayerDatasScroll;
    private SyncScrollView guestPlayersStaticScroll;
    private SyncScrollView guestPlayersScroll;
    private LinearLayout guestPlayersContainer;
    private LinearLayout guestPlayersStaticContainer;
    private TextView hostNameView;
    private TextView guestNameView;
    /**
     * These start as empty objects, so the fields are non-null before any team reply arrives. Each
     * reply then replaces the object outright.
     */
    private BasketballStats hostTeamData = new BasketballStats();
    private BasketballStats guestTeamData = new BasketballStats();

    private View livePhotoView;
    private ViewFlow photoFlow;
    /**
     * Its items list is passed to PhotoAdapter2 in setupHeader, and message 3 only notifies the
     * adapter. The slider therefore shows whatever parsePhotos leaves in that list.
     */
    private Album playerLiveData = new Album();
    private TextView imageDescView;
    private TextView imageIndexView;
    private TextView imageCountView;
    private TextView gameDetailView;
    private PhotoAdapter2 photoAdapter;

    private boolean dataLoaded;
    /**
     * Each team listener sets only its own flag and checks the other one. Neither flag is ever
     * cleared, so after the first pair arrives, every later reply from either team rebuilds the
     * table.
     */
    private boolean hostReceived = false;
    private boolean guestReceived = false;

    /**
     * All view updates pass through here. Code 0 is the team table, 1 and 2 are the host and guest
     * player rows, 3 is the photo page, and 4 sets the team names. Any other code is ignored.
     */
    private Handler viewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    teamDataAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    // An empty list skips the rebuild, so the rows from the previous poll stay on
                    // screen.
                    if (hostPlayers != null && hostPlayers.size() > 0) {
                        fillPlayerRows(hostPlayers, hostPlayersStaticContainer,
                                hostPlayersContainer);
                    }
                    break;
                case 2:
                    if (guestPlayers != null && guestPlayers.size() > 0) {
                        fillPlayerRows(guestPlayers, guestPlayersStaticContainer,
                                guestPlayersContainer);
                    }
                    break;
                case 3:
                    if (playerLiveData.items.size() > 0) {
                        photoAdapter.notifyDataSetChanged();
                        gameDetailView.setText(playerLiveData.title);
                        imageCountView.setText(" / " + playerLiveData.items.size());
                        // The position is zero-based and shown one-based. With the first photo
                        // visible and five photos loaded, the index reads "1" and the count reads
                        // " / 5".
                        imageIndexView.setText((photoFlow.getFirstVisiblePosition() + 1) + "");
                        imageDescView
                                .setText(playerLiveData.items.get(photoFlow.getFirstVisiblePosition()).url);
                    }
                    // A non-empty photo result turns polling on and restarts the 600-tick count in
                    // queueStatsRequests.
                    pollingEnabled = true;
                    retryCount = 0;
                    break;
                case 4:
                    hostNameView.setText(roomActivity.hostName);
                    guestNameView.setText(roomActivity.guestName);

                    hostTeamButton.setText(roomActivity.hostName);
                    guestTeamButton.setText(roomActivity.guestName);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds two parallel columns per player: a fixed row with number and name in staticLayout,
     * and a row of twelve stat cells in layout. Rows at the same index in both containers describe
     * the same player and share a background, so they read as one table row.
     */
    protected void fillPlayerRows(ArrayList<PlayerData> playerList,
            LinearLayout staticLayout, LinearLayout layout) {
        // Both containers are emptied first, so each poll replaces the rows instead of appending a
        // second copy.
        staticLayout.removeAllViews();
        layout.removeAllViews();

        int i = 0;
        for (PlayerData playerData : playerList) {
            LinearLayout row = (LinearLayout) View.inflate(roomActivity,
                    R.layout.basketball_player_pre_item,
                    null);

            TextView number = (TextView) row.findViewById(R.id.basketball_player_number);
            TextView name = (TextView) row.findViewById(R.id.basketball_player_name);
            number.setText(playerData.number);
            name.setText(playerData.playerName);

            LinearLayout row1 = (LinearLayout) View.inflate(roomActivity,
                    R.layout.basketball_player_item, null);
            TextView lanban = (TextView) row1.findViewById(R.id.lanban);
            TextView zhugong = (TextView) row1.findViewById(R.id.zhugong);
            TextView toulan = (TextView) row1.findViewById(R.id.toulan);
            TextView defen = (TextView) row1.findViewById(R.id.defen);
            TextView chuchangshijian = (TextView) row1.findViewById(R.id.chuchangshijian);
            TextView gaimao = (TextView) row1.findViewById(R.id.gaimao);
            TextView qiangduan = (TextView) row1.findViewById(R.id.qiangduan);
            TextView fangui = (TextView) row1.findViewById(R.id.fangui);
            TextView sanfen = (TextView) row1.findViewById(R.id.sanfen);
            TextView faqiu = (TextView) row1.findViewById(R.id.faqiu);
            TextView shiwu = (TextView) row1.findViewById(R.id.shiwu);
            TextView zhengfuzhi = (TextView) row1.findViewById(R.id.zhengfuzhi);

            lanban.setText(playerData.reboundsSummary);
            zhugong.setText(playerData.assists);
            toulan.setText(playerData.fieldGoals);
            defen.setText(playerData.points);
            chuchangshijian.setText(playerData.minutes);
            gaimao.setText(playerData.blocks);
            qiangduan.setText(playerData.steals);
            fangui.setText(playerData.fouls);
            sanfen.setText(playerData.threePointers);
            faqiu.setText(playerData.freeThrows);
            shiwu.setText(playerData.turnovers);
            zhengfuzhi.setText(playerData.plusMinus);

            // Odd indexes get white at alpha 0x08 and even ones are fully transparent. Players 0,
            // 1 and 2 therefore come out clear, tinted, clear.
            if (i % 2 == 1) {
                row.setBackgroundColor(0x08ffffff);
                row1.setBackgroundColor(0x08ffffff);
            } else {
                row.setBackgroundColor(0x00ffffff);
                row1.setBackgroundColor(0x00ffffff);
            }

            // Both halves are added in the same iteration, which keeps row n on the left aligned
            // with row n on the right.
            staticLayout.addView(row);
            layout.addView(row1);
            i++;
        }
    }

    @Override
    public void onCreateContainer(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false, so the returned view is the layout root itself. The inherited
        // radioGroup and viewPager are taken from it.
        rootView = inflater.inflate(R.layout.fragment_basketball_broadcast, container, false);
        radioGroup = (RadioGroup) rootView.findViewById(R.id.broadcast_room_basketball_tabs);
        viewPager = (DisableSwipeViewPager) rootView.findViewById(R.id.basketball_views);
    }

    @Override
    public void initListView(LayoutInflater inflater) {
        // The superclass call comes first, and baseView is read straight after it as page 0.
        super.initListView(inflater);

        teamDataView = inflater.inflate(R.layout.basketball_team_data, null);
        playerDataView = inflater.inflate(R.layout.basketball_player_data, null);
        livePhotoView = inflater.inflate(R.layout.basketball_live_photo, null);

        // The page order here matches radioIds in onLayoutReady: broadcast, team, player, photo.
        pageViews.add(baseView);
        pageViews.add(teamDataView);
        pageViews.add(playerDataView);
        pageViews.add(livePhotoView);

        // teams
        hostNameView = (TextView) teamDataView.findViewById(R.id.basketball_team_data_host);
        guestNameView = (TextView) teamDataView.findViewById(R.id.basketball_team_data_guest);
        teamDataList = (ListView) teamDataView.findViewById(R.id.basketball_team_datas);

        // The adapter is built over the shared teamCompareItems list, so a notifyDataSetChanged
        // call after each rebuild is enough to refresh the table.
        teamDataAdapter = new TeamDataAdapter(teamCompareItems);
        teamDataList.setAdapter(teamDataAdapter);

        // players
        playerTeamRadioGroup = (RadioGroup) playerDataView
                .findViewById(R.id.basketball_player_team_name);
        hostTeamButton = (CenterRadioButton) playerDataView
                .findViewById(R.id.basketball_player_host_team);
        guestTeamButton = (CenterRadioButton) playerDataView
                .findViewById(R.id.basketball_player_guest_team);

        paramsTitleScroll = (SyncHorizontalScrollView) playerDataView
                .findViewById(R.id.basketball_player_params_title);
        hostDatasScroll = (SyncHorizontalScrollView) playerDataView
                .findViewById(R.id.basketball_player_host_datas);
        hostPlayersStaticScroll = (SyncScrollView) playerDataView
                .findViewById(R.id.basketball_players_host_static);
        hostPlayersScroll = (SyncScrollView) playerDataView
                .findViewById(R.id.basketball_host_players);
        hostPlayersContainer = (LinearLayout) playerDataView
                .findViewById(R.id.basketball_players_host_container);
        hostPlayersStaticContainer = (LinearLayout) playerDataView
                .findViewById(R.id.basketball_players_host_static_container);

        guestPlayerDatasScroll = (SyncHorizontalScrollView) playerDataView
                .findViewById(R.id.basketball_player_guest_datas);

        guestPlayersStaticScroll = (SyncScrollView) playerDataView
                .findViewById(R.id.basketball_players_guest_static);
        guestPlayersScroll = (SyncScrollView) playerDataView
                .findViewById(R.id.basketball_guest_players);
        guestPlayersContainer = (LinearLayout) playerDataView
                .findViewById(R.id.basketball_players_guest_container);
        guestPlayersStaticContainer = (LinearLayout) playerDataView
                .findViewById(R.id.basketball_players_guest_static_container);

        // Each header and body pair is linked in both directions. The title strip follows the
        // data strip of the team shown.
        paramsTitleScroll.setSyncedView(hostDatasScroll);
        hostDatasScroll.setSyncedView(paramsTitleScroll);

        hostPlayersStaticScroll.setSyncedView(hostPlayersScroll);
        hostPlayersScroll.setSyncedView(hostPlayersStaticScroll);

        // This link goes one way only. The title strip is pointed at the guest strip later, when
        // the guest tab is checked.
        guestPlayerDatasScroll.setSyncedView(paramsTitleScroll);

        guestPlayersStaticScroll.setSyncedView(guestPlayersScroll);
        guestPlayersScroll.setSyncedView(guestPlayersStaticScroll);

        // live
        imageDescView = (TextView) livePhotoView.findViewById(R.id.image_desc);
        imageIndexView = (TextView) livePhotoView.findViewById(R.id.image_index);
        imageCountView = (TextView) livePhotoView.findViewById(R.id.image_count);
        gameDetailView = (TextView) livePhotoView.findViewById(R.id.game_detail);

        photoFlow = (ViewFlow) livePhotoView.findViewById(R.id.basketball_live_photo_flow);
    }

    @Override
    public void onLayoutReady() {
        // Position n here pairs with page n added in initListView.
        radioIds = new int[] {
                R.id.basketball_tab_for_broadcast,
                R.id.basketball_tab_for_team, R.id.basketball_tab_for_player,
                R.id.basketball_tab_for_photo
        };
    }

    @Override
    public void setupHeader() {
        super.setupHeader();

        // The adapter must exist before any photo reply posts message 3, because that message
        // calls notifyDataSetChanged on it.
        photoAdapter = new PhotoAdapter2(roomActivity, playerLiveData.items);
        photoFlow.setAdapter(photoAdapter);
        photoFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {

            @Override
            public void onSwitched(View view, int position) {
                // The bounds check keeps get() from failing if the flow reports a position beyond
                // the items currently loaded.
                if (position < playerLiveData.items.size()) {
                    imageIndexView.setText((position + 1) + "");
                    imageDescView.setText(playerLiveData.items.get(position).url);
                }
            }
        });

        RadioButton broadcastTab = (RadioButton) rootView
                .findViewById(R.id.basketball_tab_for_broadcast);
        // Starts on the broadcast tab, which is page 0.
        broadcastTab.setChecked(true);

        playerTeamRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Hides the other team's horizontal data strip and fixed name column and shows
                // this team's. It then re-points the title strip so its horizontal scroll follows
                // the visible data. Any other checkedId changes nothing.
                if (checkedId == R.id.basketball_player_host_team) {
                    guestPlayerDatasScroll.setVisibility(View.GONE);
                    guestPlayersStaticScroll.setVisibility(View.GONE);
                    hostDatasScroll.setVisibility(View.VISIBLE);
                    hostPlayersStaticScroll.setVisibility(View.VISIBLE);
                    paramsTitleScroll.setSyncedView(hostDatasScroll);
                } else if (checkedId == R.id.basketball_player_guest_team) {
                    hostDatasScroll.setVisibility(View.GONE);
                    hostPlayersStaticScroll.setVisibility(View.GONE);
                    guestPlayerDatasScroll.setVisibility(View.VISIBLE);
                    guestPlayersStaticScroll.setVisibility(View.VISIBLE);
                    paramsTitleScroll.setSyncedView(guestPlayerDatasScroll);
                }
            }
        });

        // Spins on a separate thread so setupHeader can return while the names are still blank.
        // The labels are then set through the handler instead of from this thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // busy-waits until both team names are known
                while (roomActivity.hostName.trim().length() <= 0
                        || roomActivity.guestName.trim().length() <= 0) {

                }

                // Message 4 copies both names into the team table header and the two player tab
                // buttons.
                viewHandler.obtainMessage(4).sendToTarget();

            }
        }).start();

        // Sends the first batch at once instead of waiting for the first poll tick.
        queueStatsRequests();
    }

    @Override
    protected void onPollTick() {
        // Every tick runs the base class work first, then queues this page's requests.
        super.onPollTick();
        queueStatsRequests();
    }

    /**
     * Does nothing here, because the first requests are already sent from setupHeader.
     */
    @Override
    protected void onFirstLoad() {

    }

    /**
     * The photo request is sent when pollingEnabled is false, or when retryCount * 1500 reaches 15
     * * 60 * 1000 = 900000, which happens at retryCount 600. At 600 the count is not reset here.
     * It stays at 600, so photos are requested on every tick until a non-empty reply posts message
     * 3.
     */
    private void queueStatsRequests() {
        refreshStats();
        // once photos are loaded, they are fetched again only after 600 further ticks
        if (!pollingEnabled || retryCount * 1500 >= 15 * 60 * 1000) {
            roomActivity.requestQueue.add(buildZutuRequest(roomActivity.gameId));
        } else {
            // Counts only the skipped ticks. A tick that sends the photo request leaves the count
            // unchanged.
            retryCount++;
        }
    }

    public void refreshStats() {
        // All four requests use the room's schedule id ("schid", kept in roomInfo.duration). The
        // photo request uses roomActivity.gameId instead.
        long schid = roomActivity.roomInfo.duration;
        roomActivity.requestQueue.add(guestTeamStatsRequest(schid));
        roomActivity.requestQueue.add(hostTeamStatsRequest(schid));
        // The third argument selects the list and message in PlayerDataListener: 1 fills
        // hostPlayers and posts message 1, and 2 fills guestPlayers and posts message 2.
        roomActivity.requestQueue.add(buildPlayerRequest(schid, "false", 1));
        roomActivity.requestQueue.add(buildPlayerRequest(schid, "true", 2));
        dataLoaded = true;
    }

    /**
     * Builds the ishost=false teamtechlive query and hands its reply to GuestTeamListener.
     */
    private TypedRequest<String> guestTeamStatsRequest(long schid) {
        String url = "http://sportsdata.example/jsonInterface/index.php/Nba/Data/teamtechlive?schid="
                + schid + "&dataType=2&ishost=false";
        GuestTeamListener listener = new GuestTeamListener();
        return new TypedRequest<String>(url, listener, null);
    }

    /**
     * Builds the ishost=true teamtechlive query and hands its reply to HostTeamListener.
     */
    private TypedRequest<String> hostTeamStatsRequest(long schid) {
        String url = "http://sportsdata.example/jsonInterface/index.php/Nba/Data/teamtechlive?schid="
                + schid + "&dataType=2&ishost=true";
        HostTeamListener listener = new HostTeamListener();
        return new TypedRequest<String>(url, listener, null);
    }

    /**
     * Logs the exact URL it builds below under the tag "PlayerData", then wires the reply to a
     * listener tagged with updateType.
     */
    private TypedRequest<String> buildPlayerRequest(long schid, String ishost, int updateType) {
        Log.i("PlayerData",
                "http://sportsdata.example/jsonInterface/index.php/Nba/Data/playertechlive?dataType=1&schid="
                        + schid + "&ishost=" + ishost);
        String url = "http://sportsdata.example/jsonInterface/index.php/Nba/Data/playertechlive?dataType=1&schid="
                + schid + "&ishost=" + ishost;
        PlayerDataListener listener = new PlayerDataListener(updateType);
        return new TypedRequest<String>(url, listener, null);
    }

    /**
     * A GET keyed by roomActivity.gameId rather than by schid. Its JSON reply goes to
     * TeamDataListener, which parses photos.
     */
    private JsonObjectRequest buildZutuRequest(long id) {
        String url = "http://sportsdata.example/jsonInterface/index.php/Nba/Data/zutu?id=" + id;
        TeamDataListener listener = new TeamDataListener();
        // The cast gives the null request body a static type, which the constructor call needs, so
        // the request is sent with no body.
        return new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, listener,
                null);
    }

    /**
     * Rebuilds the twelve comparison rows in a fixed order. Each row holds the host value, a
     * display label and the guest value. The three shooting rows combine percent, made and
     * attempted: values "45.0", "18" and "40" produce "45.0 (18/40)".
     */
    private void buildTeamCompareItems(BasketballStats hostStats,
            BasketballStats guestStats) {
        // The rows are cleared first, so repeated replies refresh the table instead of growing it.
        teamCompareItems.clear();

        teamCompareItems.add(new MatchText(hostStats.points, "总分",
                guestStats.points));
        String hostFieldGoalText = hostStats.fieldGoalPercent + " ("
                + hostStats.fieldGoalsMade + "/" + hostStats.fieldGoalsAttempted + ")";
        String guestFieldGoalText = guestStats.fieldGoalPercent + " ("
                + guestStats.fieldGoalsMade + "/" + guestStats.fieldGoalsAttempted + ")";
        teamCompareItems.add(new MatchText(hostFieldGoalText, "投篮命中率",
                guestFieldGoalText));

        String hostThreePointText = hostStats.threePointPercent + " ("
                + hostStats.threePointMade + "/" + hostStats.threePointAttempted + ")";
        String guestThreePointText = guestStats.threePointPercent + " ("
                + guestStats.threePointMade + "/" + guestStats.threePointAttempted + ")";
        teamCompareItems.add(new MatchText(hostThreePointText, "三分命中率",
                guestThreePointText));

        String hostFreeThrowText = hostStats.freeThrowPercent + " ("
                + hostStats.freeThrowsMade + "/" + hostStats.freeThrowsAttempted + ")";
        String guestFreeThrowText = guestStats.freeThrowPercent + " ("
                + guestStats.freeThrowsMade + "/" + guestStats.freeThrowsAttempted + ")";
        teamCompareItems.add(new MatchText(hostFreeThrowText, "罚球命中率",
                guestFreeThrowText));

        teamCompareItems.add(new MatchText(hostStats.offensiveRebounds, "进攻篮板",
                guestStats.offensiveRebounds));
        teamCompareItems.add(new MatchText(hostStats.defensiveRebounds, "防守篮板",
                guestStats.defensiveRebounds));
        teamCompareItems.add(new MatchText(hostStats.totalRebounds, "篮板总数",
                guestStats.totalRebounds));
        teamCompareItems.add(new MatchText(hostStats.assists, "助攻次数",
                guestStats.assists));
        teamCompareItems.add(new MatchText(hostStats.turnovers, "失误次数",
                guestStats.turnovers));
        teamCompareItems.add(new MatchText(hostStats.steals, "抢断次数",
                guestStats.steals));
        teamCompareItems.add(new MatchText(hostStats.blocks, "盖帽次数",
                guestStats.blocks));
        teamCompareItems.add(new MatchText(hostStats.fouls, "犯规次数",
                guestStats.fouls));
    }

    /**
     * Parses its reply into guestTeamData and raises guestReceived. GuestTeamListener mirrors this
     * with hostTeamData and hostReceived.
     */
    private class HostTeamListener implements Response.Listener<String> {

        @Override
        public void onResponse(String response) {
            // the payload is wrapped in one extra character on each side
            guestTeamData = BroadcastParser.parseBasketballStats(response.substring(
                    1, response.length() - 1));
            guestReceived = true;
            // Only the second of the two team replies builds the rows. The first one only stores
            // its data and flag.
            if (hostReceived) {
                buildTeamCompareItems(hostTeamData, guestTeamData);
                // The shared list is already refilled at this point, so message 0 only has to
                // notify the adapter.
                viewHandler.obtainMessage(0).sendToTarget();
            }
        }
    }

    private class GuestTeamListener implements Response.Listener<String> {

        @Override
        public void onResponse(String response) {

            // The first and last characters are dropped before parsing. A reply shorter than two
            // characters makes substring throw.
            hostTeamData = BroadcastParser.parseBasketballStats(response.substring(
                    1, response.length() - 1));
            hostReceived = true;

            if (guestReceived) {
                buildTeamCompareItems(hostTeamData, guestTeamData);
                viewHandler.obtainMessage(0).sendToTarget();
            }
        }
    }

    /**
     * One instance is created per request. updateType decides which list the parsed players go
     * into and which message redraws them.
     */
    private class PlayerDataListener implements Response.Listener<String> {

        private int updateType;

        public PlayerDataListener(int updateType) {
            this.updateType = updateType;
        }

        @Override
        public void onResponse(String response) {
            // Any value other than 1 or 2 discards the reply.
            switch (updateType) {
                case 1:
                    BroadcastParser.parsePlayerStats(response
                            .substring(1, response.length() - 1), hostPlayers);
                    viewHandler.obtainMessage(1).sendToTarget();
                    break;
                case 2:
                    BroadcastParser.parsePlayerStats(response.substring(1, response.length() - 1),
                            guestPlayers);
                    viewHandler.obtainMessage(2).sendToTarget();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Parses the photo album reply into playerLiveData.
     */
    private class TeamDataListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {
            BroadcastParser.parsePhotos(response.toString(), playerLiveData);

            // An empty album posts nothing. pollingEnabled and retryCount then stay as they were,
            // so the next tick that qualifies asks again.
            if (playerLiveData.items.size() > 0) {
                viewHandler.obtainMessage(3).sendToTarget();
            }
        }
    }
}
