/*
 * Shows a live basketball broadcast room as four pager pages: the inherited broadcast view, a team
 * comparison table, per-player stat grids for each side, and a live photo carousel. Every refresh
 * tick queues four stats requests to one HTTP endpoint, plus a photo-list request on a slower
 * schedule. Each Volley listener parses its response into fields of this fragment and posts a
 * message to mUiHandler, which applies the result to the views; the listeners never touch views
 * themselves. The two team listeners share hostLoaded and guestLoaded, so the comparison table is
 * built only after both sides have arrived. loadAndAnimate needs the views and adapters that
 * inflateViews looks up, so inflateViews must run first.
 */
package com.evrotia.app.broadcastroom.ui;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.evrotia.app.broadcastroom.R;
import com.evrotia.app.broadcastroom.adapter.PhotoAdapter;
import com.evrotia.app.broadcastroom.adapter.TeamDataAdapter;
import com.evrotia.app.broadcastroom.model.Album;
import com.evrotia.app.broadcastroom.model.BasketballStats;
import com.evrotia.app.broadcastroom.model.MatchText;
import com.evrotia.app.broadcastroom.model.PlayerData;
import com.evrotia.app.broadcastroom.data.BroadcastParser;
import com.evrotia.app.broadcastroom.data.TypedRequest;
import com.evrotia.app.broadcastroom.view.CenterRadioButton;
import com.evrotia.app.broadcastroom.view.DisableSwipeViewPager;
import com.evrotia.app.broadcastroom.view.SyncHorizontalScrollView;
import com.evrotia.app.broadcastroom.view.SyncScrollView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.sojex.order.viewflow.ViewFlow;

public class BasketballFragment extends BroadcastLiveFragment {

    /**
     * Refresh ticks skipped since the photos were last loaded; the photos are
     * requested again once 15 minutes of 1.5 s ticks have passed.
     */
    private int pollCount = 0;
    /**
     * Stays false until the first photo response with at least one item reaches mUiHandler. While
     * it is false, queueStatsRequests asks for photos on every tick.
     */
    private boolean polling = false;

    private TextView imageDesc, imageIndex, imageCount;
    private TextView gameDetail;
    private ListView teamDataList;
    private ViewFlow photoFlow;
    private View teamDataView, playerDataView, livePhotoView;

    private TeamDataAdapter teamDataAdapter;
    private PhotoAdapter photoAdapter;

    private RadioGroup teamNameGroup;
    private CenterRadioButton hostTeamButton, guestTeamButton;

    private TextView teamDataHost, teamDataGuest;
    private SyncHorizontalScrollView playerParamsTitleScroll, hostPlayerDatasScroll,
            guestPlayerDatasScroll;
    private SyncScrollView hostStaticScroll, guestStaticScroll;
    private SyncScrollView hostPlayersScroll, guestPlayersScroll;
    private LinearLayout hostStaticContainer, hostPlayersContainer, guestStaticContainer,
            guestPlayersContainer;

    /**
     * Shared with TeamDataAdapter, which is built over this same list, so it is changed in place
     * and never replaced. That way notifyDataSetChanged shows the new rows.
     */
    private ArrayList<MatchText> teamCompareItems = new ArrayList<>();
    private ArrayList<PlayerData> hostPlayers = new ArrayList<>();
    private ArrayList<PlayerData> guestPlayers = new ArrayList<>();
    private BasketballStats hostTeamData = new BasketballStats();
    private BasketballStats guestTeamData = new BasketballStats();
    private Album gameInfo = new Album();
    /**
     * Set by the two team listeners and never cleared. Once both have fired, every later team
     * response rebuilds the comparison table by itself.
     */
    private boolean hostLoaded = false, guestLoaded = false;

    @Override
    public void setupViews(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_basketball_broadcast, container, false);
        tabGroup = (RadioGroup) rootView.findViewById(R.id.broadcast_room_basketball_tabs);
        pager = (DisableSwipeViewPager) rootView.findViewById(R.id.basketball_views);
    }

    @Override
    public void inflateViews(LayoutInflater inflater) {
        super.inflateViews(inflater);

        teamDataView = inflater.inflate(R.layout.basketball_team_data, null);
        playerDataView = inflater.inflate(R.layout.basketball_player_data, null);
        livePhotoView = inflater.inflate(R.layout.basketball_live_photo, null);

        // The page order here matches the tab order in setupExtras: broadcast, team, player,
        // photo.
        pageViews.add(roomView);
        pageViews.add(teamDataView);
        pageViews.add(playerDataView);
        pageViews.add(livePhotoView);

        teamDataHost = (TextView) teamDataView.findViewById(R.id.basketball_team_data_host);
        teamDataGuest = (TextView) teamDataView.findViewById(R.id.basketball_team_data_guest);
        teamDataList = (ListView) teamDataView.findViewById(R.id.basketball_team_datas);
        teamDataAdapter = new TeamDataAdapter(teamCompareItems);
        teamDataList.setAdapter(teamDataAdapter);

        teamNameGroup = (RadioGroup) playerDataView.findViewById(R.id.basketball_player_team_name);
        hostTeamButton = (CenterRadioButton) playerDataView.findViewById(R.id.basketball_player_host_team);
        guestTeamButton = (CenterRadioButton) playerDataView.findViewById(R.id.basketball_player_guest_team);
        playerParamsTitleScroll = (SyncHorizontalScrollView) playerDataView.findViewById(R.id.basketball_player_params_title);

        hostPlayerDatasScroll = (SyncHorizontalScrollView) playerDataView.findViewById(R.id.basketball_player_host_datas);
        hostStaticScroll = (SyncScrollView) playerDataView.findViewById(R.id.basketball_players_host_static);
        hostPlayersScroll = (SyncScrollView) playerDataView.findViewById(R.id.basketball_host_players);
        hostPlayersContainer = (LinearLayout) playerDataView.findViewById(R.id.basketball_players_host_container);
        hostStaticContainer = (LinearLayout) playerDataView.findViewById(R.id.basketball_players_host_static_container);

        guestPlayerDatasScroll = (SyncHorizontalScrollView) playerDataView.findViewById(R.id.basketball_player_guest_datas);
        guestStaticScroll = (SyncScrollView) playerDataView.findViewById(R.id.basketball_players_guest_static);
        guestPlayersScroll = (SyncScrollView) playerDataView.findViewById(R.id.basketball_guest_players);
        guestPlayersContainer = (LinearLayout) playerDataView.findViewById(R.id.basketball_players_guest_container);
        guestStaticContainer = (LinearLayout) playerDataView.findViewById(R.id.basketball_players_guest_static_container);

        // The parameter title row scrolls horizontally with the visible team's data grid, and each
        // data grid scrolls it back. The name column and the stats column of each team are paired
        // for vertical scrolling. The title's partner is switched in the team radio listener in
        // loadAndAnimate.
        playerParamsTitleScroll.setSyncedView(hostPlayerDatasScroll);
        hostPlayerDatasScroll.setSyncedView(playerParamsTitleScroll);
        hostStaticScroll.setSyncedView(hostPlayersScroll);
        hostPlayersScroll.setSyncedView(hostStaticScroll);
        guestPlayerDatasScroll.setSyncedView(playerParamsTitleScroll);
        guestStaticScroll.setSyncedView(guestPlayersScroll);
        guestPlayersScroll.setSyncedView(guestStaticScroll);

        imageDesc = (TextView) livePhotoView.findViewById(R.id.image_desc);
        imageIndex = (TextView) livePhotoView.findViewById(R.id.image_index);
        imageCount = (TextView) livePhotoView.findViewById(R.id.image_count);
        gameDetail = (TextView) livePhotoView.findViewById(R.id.game_detail);
        photoFlow = (ViewFlow) livePhotoView.findViewById(R.id.basketball_live_photo_flow);
    }

    @Override
    public void setupExtras() {
        tabIds = new int[] { R.id.basketball_tab_for_broadcast, R.id.basketball_tab_for_team,
                R.id.basketball_tab_for_player, R.id.basketball_tab_for_photo };
    }

    @Override
    public void loadAndAnimate() {
        super.loadAndAnimate();
        // The adapter is given gameInfo.items, which PhotoListListener fills later.
        // MSG_UPDATE_PHOTOS then tells the adapter to redraw.
        photoAdapter = new PhotoAdapter(activity, gameInfo.items);
        photoFlow.setAdapter(photoAdapter);
        photoFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {

            @Override
            public void onSwitched(View view, int position) {
                // Guards the get below when the flow reports a position past the loaded items. The
                // label is 1-based, so position 0 shows "1".
                if (position < gameInfo.items.size()) {
                    imageIndex.setText((position + 1) + "");
                    imageDesc.setText(gameInfo.items.get(position).url);
                }
            }
        });

        ((RadioButton) rootView.findViewById(R.id.basketball_tab_for_broadcast)).setChecked(true);

        teamNameGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only one team's grids are visible at a time. The shared title row is re-pointed
                // at the visible grid so horizontal scrolling stays aligned with the rows on
                // screen.
                if (checkedId == R.id.basketball_player_host_team) {
                    guestPlayerDatasScroll.setVisibility(View.GONE);
                    guestStaticScroll.setVisibility(View.GONE);
                    hostPlayerDatasScroll.setVisibility(View.VISIBLE);
                    hostStaticScroll.setVisibility(View.VISIBLE);
                    playerParamsTitleScroll.setSyncedView(hostPlayerDatasScroll);
                } else if (checkedId == R.id.basketball_player_guest_team) {
                    hostPlayerDatasScroll.setVisibility(View.GONE);
                    hostStaticScroll.setVisibility(View.GONE);
                    guestPlayerDatasScroll.setVisibility(View.VISIBLE);
                    guestStaticScroll.setVisibility(View.VISIBLE);
                    playerParamsTitleScroll.setSyncedView(guestPlayerDatasScroll);
                }

            }
        });
        // Waits until the activity knows both team names, then shows them
        Runnable waitTask = new Runnable() {
            @Override
            public void run() {
                // Spins on this background thread until both names are non-blank after trimming.
                // The names are then applied on the handler's thread, not here.
                while (activity.hostName.trim().length() <= 0
                        || activity.guestName.trim().length() <= 0) {

                }
                mUiHandler.obtainMessage(MSG_SET_TEAM_NAMES).sendToTarget();
            }
        };
        new Thread(waitTask).start();
        // Loads stats at once instead of waiting for the first refresh tick.
        queueStatsRequests();
    }

    @Override
    protected void onRefreshTick() {
        super.onRefreshTick();
        // Every refresh tick queues the team and player stats again. Photos follow the slower
        // schedule in queueStatsRequests.
        queueStatsRequests();
    }

    @Override
    protected void onFirstLoad() {
        // The tab strip is shown only for rooms whose title contains "NBA". Otherwise it is
        // hidden.
        if (roomData.title.contains("NBA")) {
            tabGroup.setVisibility(View.VISIBLE);
        } else {
            tabGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Each call queues four stats requests keyed by roomData.startTime. The player request with
     * ishost "false" carries type 1 and fills hostPlayers. The one with "true" carries type 2 and
     * fills guestPlayers.
     */
    private void queueStatsRequests() {
        activity.requestQueue.add(createGuestStatsRequest(roomData.startTime));
        activity.requestQueue.add(createHostStatsRequest(roomData.startTime));
        activity.requestQueue
                .add(createPlayerStatsRequest(roomData.startTime, "false", 1));
        activity.requestQueue
                .add(createPlayerStatsRequest(roomData.startTime, "true", 2));

        // While polling is false, photos are asked for on every call. After a photo response with
        // items, pollCount counts up from 0 and the request is sent again only once pollCount
        // reaches 600, since 600 × 1500 = 900000. pollCount is not increased on that call. It
        // returns to 0 only when a non-empty photo response resets it, so an empty reply keeps the
        // request going out on every tick.
        if (!polling || pollCount * 1500 >= 15 * 60 * 1000) {
            activity.requestQueue.add(createPhotoRequest(activity.roomId));
        } else {
            pollCount++;
        }
    }

    /**
     * Builds two rows per player, one with number and name in sContainer and one with the stat
     * columns in mContainer, so row n on each side belongs to the same player. Both containers are
     * emptied first, so a refresh replaces the rows instead of adding to them.
     */
    protected void fillPlayerRows(ArrayList<PlayerData> players, LinearLayout sContainer,
            LinearLayout mContainer) {
        sContainer.removeAllViews();
        mContainer.removeAllViews();
        int i = 0;
        for (PlayerData player : players) {
            LinearLayout row = (LinearLayout) View.inflate(activity,
                    R.layout.basketball_player_pre_item, null);
            TextView number = (TextView) row.findViewById(R.id.basketball_player_number);
            TextView name = (TextView) row.findViewById(R.id.basketball_player_name);
            number.setText(player.number);
            name.setText(player.playerName);
            LinearLayout row2 = (LinearLayout) View.inflate(activity,
                    R.layout.basketball_player_item, null);
            TextView lanban = (TextView) row2.findViewById(R.id.lanban);
            TextView zhugong = (TextView) row2.findViewById(R.id.zhugong);
            TextView toulan = (TextView) row2.findViewById(R.id.toulan);
            TextView defen = (TextView) row2.findViewById(R.id.defen);
            TextView chuchangshijian = (TextView) row2.findViewById(R.id.chuchangshijian);
            TextView gaimao = (TextView) row2.findViewById(R.id.gaimao);
            TextView qiangduan = (TextView) row2.findViewById(R.id.qiangduan);
            TextView fangui = (TextView) row2.findViewById(R.id.fangui);
            TextView sanfen = (TextView) row2.findViewById(R.id.sanfen);
            TextView faqiu = (TextView) row2.findViewById(R.id.faqiu);
            TextView shiwu = (TextView) row2.findViewById(R.id.shiwu);
            TextView zhengfuzhi = (TextView) row2.findViewById(R.id.zhengfuzhi);
            lanban.setText(player.reboundsSummary);
            zhugong.setText(player.assists);
            toulan.setText(player.fieldGoals);
            defen.setText(player.points);
            chuchangshijian.setText(player.minutes);
            gaimao.setText(player.blocks);
            qiangduan.setText(player.steals);
            fangui.setText(player.fouls);
            sanfen.setText(player.threePointers);
            faqiu.setText(player.freeThrows);
            shiwu.setText(player.turnovers);
            zhengfuzhi.setText(player.plusMinus);
            // Alternates row shading by index: rows 0, 2, 4 stay fully transparent, and rows 1, 3,
            // 5 get white at alpha 0x08. The same colour goes to both halves of a player's row.
            if (i % 2 == 1) {
                row.setBackgroundColor(0x08FFFFFF);
                row2.setBackgroundColor(0x08FFFFFF);
            } else {
                row.setBackgroundColor(0x00FFFFFF);
                row2.setBackgroundColor(0x00FFFFFF);
            }
            sContainer.addView(row);
            mContainer.addView(row2);
            i++;
        }
    }

    /**
     * The response to this ishost=false request is handled by GuestStatsListener.
     */
    private TypedRequest<String> createGuestStatsRequest(long caseId) {
        String url = "http://stats-api.example/nbainterface/PlayerTechData.ashx?schid="
                + caseId + "&dataType=2" + "&ishost=false";
        com.android.volley.Response.Listener<String> listener = new GuestStatsListener();
        // Passes null as the third argument to TypedRequest.
        return new TypedRequest<String>(url, listener, null);

    }

    /**
     * The response to this ishost=true request is handled by HostStatsListener.
     */
    private TypedRequest<String> createHostStatsRequest(long caseId) {
        String url = "http://stats-api.example/nbainterface/PlayerTechData.ashx?schid="
                + caseId + "&dataType=2" + "&ishost=true";
        com.android.volley.Response.Listener<String> listener = new HostStatsListener();
        return new TypedRequest<String>(url, listener, null);
    }

    /**
     * Same endpoint as the team requests, but with dataType=1. The type argument tells
     * PlayerStatsListener which player list to fill.
     */
    private TypedRequest<String> createPlayerStatsRequest(long caseId, String ishost, int type) {
        String url = "http://stats-api.example/nbainterface/PlayerTechData.ashx?dataType=1&schid="
                + caseId + "&ishost=" + ishost;
        com.android.volley.Response.Listener<String> listener = new PlayerStatsListener(type);
        return new TypedRequest<String>(url, listener, null);
    }

    private com.android.volley.toolbox.JsonObjectRequest createPhotoRequest(long caseId) {
        String url = "http://photos.example:88/goscore/Livedata/Pictures.ashx?id=" + caseId;
        com.android.volley.Response.Listener<JSONObject> listener = new PhotoListListener();
        // A GET with a null request body and a null error listener. The reply is parsed as a JSON
        // object.
        return new com.android.volley.toolbox.JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, listener, null);
    }

    /**
     * Clears the shared list and adds twelve rows of host value, label, guest value. The three
     * shooting rows format each side as "percent (made/attempted)", so made 38 and attempted 84
     * appear as "<percent> (38/84)". Clearing first keeps repeated ticks from stacking duplicate
     * rows.
     */
    private void buildTeamCompareItems(BasketballStats hostTeamData, BasketballStats guestTeamData) {
        teamCompareItems.clear();
        teamCompareItems.add(new MatchText(hostTeamData.points, "总分", guestTeamData.points));
        String htfg = hostTeamData.fieldGoalPercent + " (" + hostTeamData.fieldGoalsMade + "/" + hostTeamData.fieldGoalsAttempted + ")";
        String gtfg = guestTeamData.fieldGoalPercent + " (" + guestTeamData.fieldGoalsMade + "/" + guestTeamData.fieldGoalsAttempted + ")";
        teamCompareItems.add(new MatchText(htfg, "投篮命中率", gtfg));
        String htth = hostTeamData.threePointPercent + " (" + hostTeamData.threePointMade + "/" + hostTeamData.threePointAttempted + ")";
        String gtth = guestTeamData.threePointPercent + " (" + guestTeamData.threePointMade + "/" + guestTeamData.threePointAttempted + ")";
        teamCompareItems.add(new MatchText(htth, "三分命中率", gtth));
        String htft = hostTeamData.freeThrowPercent + " (" + hostTeamData.freeThrowsMade + "/" + hostTeamData.freeThrowsAttempted + ")";
        String gtft = guestTeamData.freeThrowPercent + " (" + guestTeamData.freeThrowsMade + "/" + guestTeamData.freeThrowsAttempted + ")";
        teamCompareItems.add(new MatchText(htft, "罚球命中率", gtft));
        teamCompareItems.add(new MatchText(hostTeamData.offensiveRebounds, "进攻篮板", guestTeamData.offensiveRebounds));
        teamCompareItems.add(new MatchText(hostTeamData.defensiveRebounds, "防守篮板", guestTeamData.defensiveRebounds));
        teamCompareItems.add(new MatchText(hostTeamData.totalRebounds, "篮板总数", guestTeamData.totalRebounds));
        teamCompareItems.add(new MatchText(hostTeamData.assists, "助攻次数", guestTeamData.assists));
        teamCompareItems.add(new MatchText(hostTeamData.turnovers, "失误次数", guestTeamData.turnovers));
        teamCompareItems.add(new MatchText(hostTeamData.steals, "抢断次数", guestTeamData.steals));
        teamCompareItems.add(new MatchText(hostTeamData.blocks, "盖帽次数", guestTeamData.blocks));
        teamCompareItems.add(new MatchText(hostTeamData.fouls, "犯规次数", guestTeamData.fouls));
    }

    private class HostStatsListener implements com.android.volley.Response.Listener<String> {

        @Override
        public void onResponse(String response) {
            // Drops the first and last character of the body before parsing. A response shorter
            // than two characters makes substring throw.
            guestTeamData = BroadcastParser.parseBasketballStats(response.substring(1,
                    response.length() - 1));
            // Only the second of the two team listeners to arrive posts the update. This one posts
            // only when hostLoaded is already set.
            guestLoaded = true;
            if (hostLoaded) {
                buildTeamCompareItems(hostTeamData, guestTeamData);
                mUiHandler.obtainMessage(MSG_UPDATE_TEAM_DATAS).sendToTarget();
            }
        }
    }

    private class GuestStatsListener implements com.android.volley.Response.Listener<String> {

        @Override
        public void onResponse(String response) {
            // Same trimming as in HostStatsListener. The parsed result is stored in hostTeamData.
            hostTeamData = BroadcastParser.parseBasketballStats(response.substring(1,
                    response.length() - 1));
            hostLoaded = true;
            if (guestLoaded) {
                buildTeamCompareItems(hostTeamData, guestTeamData);
                mUiHandler.obtainMessage(MSG_UPDATE_TEAM_DATAS).sendToTarget();
            }
        }
    }

    /**
     * One instance is made per request. updateType picks the target list: 1 for hostPlayers, 2 for
     * guestPlayers. Any other value ignores the response.
     */
    private class PlayerStatsListener implements com.android.volley.Response.Listener<String> {

        private int updateType;

        public PlayerStatsListener(int type) {
            updateType = type;
        }

        @Override
        public void onResponse(String response) {
            switch (updateType) {
                case 1:
                    // Parses into the existing hostPlayers list in place rather than replacing the
                    // field.
                    BroadcastParser.parsePlayerStats(response.substring(1, response.length() - 1),
                            hostPlayers);
                    mUiHandler.obtainMessage(MSG_UPDATE_HOST_PLAYERS).sendToTarget();
                    break;
                case 2:
                    BroadcastParser.parsePlayerStats(response.substring(1, response.length() - 1),
                            guestPlayers);
                    mUiHandler.obtainMessage(MSG_UPDATE_GUEST_PLAYERS).sendToTarget();
                    break;

                default:
                    break;
            }
        }
    }

    private class PhotoListListener implements com.android.volley.Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {
            // Parses into the same gameInfo object the photo adapter and swipe listener read. A
            // redraw is posted only when at least one item exists.
            BroadcastParser.parsePhotos(response.toString(), gameInfo);
            if (gameInfo.items.size() > 0) {
                mUiHandler.obtainMessage(MSG_UPDATE_PHOTOS).sendToTarget();
            }

        }
    }

    private static final int MSG_UPDATE_TEAM_DATAS = 0;
    private static final int MSG_UPDATE_HOST_PLAYERS = 1;
    private static final int MSG_UPDATE_GUEST_PLAYERS = 2;
    private static final int MSG_UPDATE_PHOTOS = 3;
    private static final int MSG_SET_TEAM_NAMES = 4;
    /**
     * Created with no Looper argument, so it handles messages on the thread that builds the
     * fragment. The busy-wait thread and the request listeners post here to reach the views.
     */
    private Handler mUiHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_TEAM_DATAS:
                    teamDataAdapter.notifyDataSetChanged();
                    break;
                case MSG_UPDATE_HOST_PLAYERS:
                    // An empty list leaves the previous rows on screen instead of clearing them.
                    if (hostPlayers != null && hostPlayers.size() > 0) {
                        fillPlayerRows(hostPlayers, hostStaticContainer, hostPlayersContainer);
                    }
                    break;

                case MSG_UPDATE_GUEST_PLAYERS:
                    if (guestPlayers != null && guestPlayers.size() > 0) {
                        fillPlayerRows(guestPlayers, guestStaticContainer, guestPlayersContainer);
                    }
                    break;

                case MSG_UPDATE_PHOTOS:
                    if (gameInfo.items.size() > 0) {
                        photoAdapter.notifyDataSetChanged();
                        gameDetail.setText(gameInfo.title);
                        imageCount.setText(" / " + gameInfo.items.size());
                        // Shows the 1-based index of the first visible photo and that photo's url
                        // as its caption.
                        imageIndex.setText(photoFlow.getFirstVisiblePosition() + 1 + "");
                        imageDesc.setText(gameInfo.items.get(photoFlow.getFirstVisiblePosition()).url);
                    }
                    // This starts the 15-minute photo interval counted in queueStatsRequests.
                    polling = true;
                    pollCount = 0;
                    break;
                case MSG_SET_TEAM_NAMES:
                    // Reached once per waitTask. Both the team data header and the player page's
                    // team buttons get the names.
                    teamDataHost.setText(activity.hostName);
                    teamDataGuest.setText(activity.guestName);
                    hostTeamButton.setText(activity.hostName);
                    guestTeamButton.setText(activity.guestName);
                    break;

                default:
                    break;
            }
        };
    };

}
