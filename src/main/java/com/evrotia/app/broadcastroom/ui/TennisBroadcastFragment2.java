/*
 * Shows a tennis broadcast screen with four tab pages: the room, competition, player rankings and
 * match scores. Rankings (WTA and ATP) and scores (over, playing, coming) are fetched with Volley
 * GET requests added to the activity's request queue. Each response callback hands the JSON text
 * to BroadcastParser together with the matching list, then posts a message to one of two Handlers,
 * which refreshes the matching adapter on that Handler's thread. The ranking lists load more pages
 * as they scroll, the score lists reload on pull-to-refresh, and either group fetches lazily when
 * its radio tab is chosen while its list is empty.
 */
package com.evrotia.app.broadcastroom.ui;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.evrotia.app.broadcastroom.R;
import com.evrotia.app.broadcastroom.adapter.TennisRankingAdapter;
import com.evrotia.app.broadcastroom.adapter.TennisScoreAdapter;
import com.evrotia.app.broadcastroom.data.BroadcastParser;
import com.evrotia.app.broadcastroom.model.MatchDetail;
import com.evrotia.app.broadcastroom.model.PlayerRanking;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.evrotia.app.broadcastroom.view.DisableSwipeViewPager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TennisBroadcastFragment2 extends BroadcastLiveFragment {
    private RadioGroup rankingTypeGroup;
    private RadioGroup scoreTitleGroup;

    private RelativeLayout wtaPanel;
    private RelativeLayout atpPanel;

    private TextView wtaUpdateTime;
    private TextView atpUpdateTime;

    private ListView wtaList;
    private ListView atpList;

    private TennisRankingAdapter wtaAdapter;
    private TennisRankingAdapter atpAdapter;

    /**
     * Each ranking list is passed to RankingDataCallback's parser call and to one adapter, so the
     * parsed rows and the displayed rows come from the same list instance.
     */
    private ArrayList<PlayerRanking> wtaRankings = new ArrayList<PlayerRanking>();
    private ArrayList<PlayerRanking> atpRankings = new ArrayList<PlayerRanking>();

    private View overPanel;
    private View playingPanel;
    private View comingPanel;

    private PullToRefreshListView overList;
    private PullToRefreshListView playingList;
    private PullToRefreshListView comingList;

    private View emptyHintOver;
    private View emptyHintPlaying;
    private View emptyHintComing;

    /**
     * The three score lists are filled by GameDataCallback according to the game state code, and
     * the adapters below are constructed with these same list instances.
     */
    public ArrayList<MatchDetail> overGames = new ArrayList<MatchDetail>();
    public ArrayList<MatchDetail> playingGames = new ArrayList<MatchDetail>();
    public ArrayList<MatchDetail> comingGames = new ArrayList<MatchDetail>();

    public TennisScoreAdapter overAdapter = new TennisScoreAdapter(overGames);
    public TennisScoreAdapter playingAdapter = new TennisScoreAdapter(playingGames);
    public TennisScoreAdapter comingAdapter = new TennisScoreAdapter(comingGames);

    // Refreshes a ranking list; the message code is the ranking type (0 = WTA, 1 = ATP).
    private Handler tabHandler = new Handler() {
        // The Handler is created without a Looper argument, so messages run on the Looper of the
        // thread that constructs the fragment; callbacks post here instead of touching the
        // adapters directly.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                wtaAdapter.notifyDataSetChanged();
                break;
            case 1:
                atpAdapter.notifyDataSetChanged();
                break;
            default:
                break;
            }
        }
    };

    // Refreshes a score list; the message code is the game state (-1 = over, 0 = coming, 1 = playing).
    private Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // onRefreshComplete runs for every state code, including the ones posted by the score
            // request's error listener, so the pull-to-refresh indicator stops even when a fetch
            // fails. The adapter is notified only when its list has entries.
            switch (msg.what) {
            case -1:
                overList.onRefreshComplete();
                if (overGames.size() > 0) {
                    overAdapter.notifyDataSetChanged();
                }
                break;
            case 0:
                comingList.onRefreshComplete();
                if (comingGames.size() > 0) {
                    comingAdapter.notifyDataSetChanged();
                }
                break;
            case 1:
                playingList.onRefreshComplete();
                if (playingGames.size() > 0) {
                    playingAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
            }
        }
    };

    @Override
    public void setupViews(LayoutInflater inflater, ViewGroup container) {
        // The layout is inflated with attachToRoot false, so the container supplies only layout
        // parameters here.
        rootView = inflater.inflate(R.layout.fragment_tennis_broadcast, container, false);
        tabGroup = (RadioGroup) rootView.findViewById(R.id.broadcast_room_tennis_tabs);
        pager = (DisableSwipeViewPager) rootView.findViewById(R.id.tennis_views);
    }

    @Override
    public void setupExtras() {
        // Four tab ids, in the same order as the four pages that inflateViews adds to pageViews.
        tabIds = new int[] { R.id.tennis_tab_for_broadcast, R.id.tennis_tab_for_competition,
            R.id.tennis_tab_for_ranking, R.id.tennis_tab_for_score };
    }

    @Override
    public void loadAndAnimate() {
        // The broadcast tab is checked after the superclass runs. Then the first WTA ranking page
        // is requested (type 0, page 1, 30 rows), along with all three score lists (over, playing,
        // coming). ATP rankings are not fetched here; the first ATP page is requested only when
        // its radio button is chosen.
        super.loadAndAnimate();
        ((RadioButton) rootView.findViewById(R.id.tennis_tab_for_broadcast)).setChecked(true);

        activity.requestQueue.add(buildRankingRequest(0, 1, 30));
        activity.requestQueue.add(buildScoreRequest(-1, 100));
        activity.requestQueue.add(buildScoreRequest(1, 100));
        activity.requestQueue.add(buildScoreRequest(0, 100));
    }

    @Override
    public void inflateViews(LayoutInflater inflater) {
        super.inflateViews(inflater);

        // The three page layouts are inflated with a null parent; the pager later hosts them.
        View competition = inflater.inflate(R.layout.tennis_competition, null);
        View ranking = inflater.inflate(R.layout.tennis_ranking, null);
        View score = inflater.inflate(R.layout.tennis_scores, null);

        pageViews.add(roomView);
        pageViews.add(competition);
        pageViews.add(ranking);
        pageViews.add(score);

        rankingTypeGroup = (RadioGroup) ranking.findViewById(R.id.tennis_ranking_type);
        wtaPanel = (RelativeLayout) ranking.findViewById(R.id.tennis_ranking_wta_data);
        atpPanel = (RelativeLayout) ranking.findViewById(R.id.tennis_ranking_atp_data);

        // Both panels contain a view with the same id, so each lookup is scoped to its own panel
        // instead of to the whole ranking page.
        wtaUpdateTime = (TextView) wtaPanel.findViewById(R.id.tennis_ranking_update_time);
        atpUpdateTime =  (TextView) atpPanel.findViewById(R.id.tennis_ranking_update_time);

        wtaList = (ListView) wtaPanel.findViewById(R.id.tennis_ranking_player_data);
        atpList = (ListView) atpPanel.findViewById(R.id.tennis_ranking_player_data);

        wtaAdapter = new TennisRankingAdapter(wtaRankings);
        atpAdapter = new TennisRankingAdapter(atpRankings);

        wtaList.setAdapter(wtaAdapter);
        atpList.setAdapter(atpAdapter);

        // Each list gets its own listener, so each one keeps its own page count. The type codes
        // match buildRankingRequest: 0 = WTA, 1 = ATP.
        wtaList.setOnScrollListener(new InfiniteScrollListener(0, 15));
        atpList.setOnScrollListener(new InfiniteScrollListener(1, 15));

        rankingTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching ranking type requests page 1 only when that list is still empty, so
                // going back to a loaded tab reuses its rows. Only one of the two panels stays
                // visible.
                if (checkedId == R.id.tennis_wta_ranking) {
                    if (wtaRankings.size() == 0) {
                        activity.requestQueue.add(buildRankingRequest(0, 1, 30));
                    }
                    atpPanel.setVisibility(View.GONE);
                    wtaPanel.setVisibility(View.VISIBLE);
                }
                else if (checkedId == R.id.tennis_atp_ranking) {
                    if (atpRankings.size() == 0) {
                        activity.requestQueue.add(buildRankingRequest(1, 1, 30));
                    }
                    wtaPanel.setVisibility(View.GONE);
                    atpPanel.setVisibility(View.VISIBLE);
                }
            }
        });

        scoreTitleGroup = (RadioGroup) score.findViewById(R.id.tennis_score_game_titles);

        // Each hint is inflated with a null parent, so it gets MATCH_PARENT params by hand and
        // starts GONE until it is set as an empty view.
        emptyHintOver =  inflater.inflate(R.layout.no_game_hint, null, false);
        emptyHintOver.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
        emptyHintOver.setVisibility(View.GONE);

        emptyHintPlaying = inflater.inflate(R.layout.no_game_hint, null, false);
        emptyHintPlaying.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
        emptyHintPlaying.setVisibility(View.GONE);

        emptyHintComing = inflater.inflate(R.layout.no_game_hint, null, false);
        emptyHintComing.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
        emptyHintComing.setVisibility(View.GONE);

        overList = (PullToRefreshListView) score.findViewById(R.id.tennis_score_games_over);
        playingList = (PullToRefreshListView) score.findViewById(R.id.tennis_score_games_playing);
        comingList = (PullToRefreshListView) score.findViewById(R.id.tennis_score_games_coming);

        overPanel = score.findViewById(R.id.tennis_score_over);
        playingPanel = score.findViewById(R.id.tennis_score_playing);
        comingPanel = score.findViewById(R.id.tennis_score_coming);

        scoreTitleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The title panels switch between VISIBLE and INVISIBLE, which keeps their space
                // in the layout, while the lists switch to GONE. A request is made only when the
                // selected list is still empty.
                if (checkedId == R.id.tennis_score_game_over_title) {
                    overPanel.setVisibility(View.VISIBLE);
                    playingPanel.setVisibility(View.INVISIBLE);
                    comingPanel.setVisibility(View.INVISIBLE);

                    playingList.setVisibility(View.GONE);
                    comingList.setVisibility(View.GONE);
                    overList.setVisibility(View.VISIBLE);

                    if (overGames.size() == 0) {
                        activity.requestQueue.add(buildScoreRequest(-1, 100));
                    }
                }
                else if (checkedId == R.id.tennis_score_game_playing_title) {
                    overPanel.setVisibility(View.INVISIBLE);
                    playingPanel.setVisibility(View.VISIBLE);
                    comingPanel.setVisibility(View.INVISIBLE);

                    overList.setVisibility(View.GONE);
                    comingList.setVisibility(View.GONE);
                    playingList.setVisibility(View.VISIBLE);

                    if (playingGames.size() == 0) {
                        activity.requestQueue.add(buildScoreRequest(1, 100));
                    }
                }
                else if (checkedId == R.id.tennis_score_game_coming_title) {
                    overPanel.setVisibility(View.INVISIBLE);
                    playingPanel.setVisibility(View.INVISIBLE);
                    comingPanel.setVisibility(View.VISIBLE);

                    overList.setVisibility(View.GONE);
                    playingList.setVisibility(View.GONE);
                    comingList.setVisibility(View.VISIBLE);

                    if (comingGames.size() == 0) {
                        activity.requestQueue.add(buildScoreRequest(0, 100));
                    }
                }
            }});

        overList.setAdapter(overAdapter);
        playingList.setAdapter(playingAdapter);
        comingList.setAdapter(comingAdapter);

        // Pull-to-refresh requests the same state code. Its success or error message reaches
        // dataHandler, which calls onRefreshComplete to end the refresh.
        overList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                activity.requestQueue.add(buildScoreRequest(-1, 100));
            }});

        playingList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                activity.requestQueue.add(buildScoreRequest(1, 100));
            }});

        comingList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                activity.requestQueue.add(buildScoreRequest(0, 100));
            }});

        ((ViewGroup) overList.getParent()).addView(emptyHintOver);
        // Each hint is added to the parent of its list first, so it is part of the layout before
        // it becomes the empty view shown when the list has no rows.
        overList.setEmptyView(emptyHintOver);

        ((ViewGroup) playingList.getParent()).addView(emptyHintPlaying);
        playingList.setEmptyView(emptyHintPlaying);

        ((ViewGroup) comingList.getParent()).addView(emptyHintComing);
        comingList.setEmptyView(emptyHintComing);
    }

    // pages[0] is the page number, pages[1] the page size.
    private com.android.volley.toolbox.JsonObjectRequest buildRankingRequest(int type, int... pages) {
        // pages must hold at least two values; a single value would make pages[1] throw
        // ArrayIndexOutOfBoundsException. For example, buildRankingRequest(1, 2, 30) asks for ATP
        // page 2 with 30 rows. No error listener is passed, so a failed ranking fetch posts
        // nothing to tabHandler.
        return new com.android.volley.toolbox.JsonObjectRequest(Request.Method.GET,
            "http://sports-data.example/RankData/TennisRank.ashx?t=" + type +
            "&pn=" + pages[0] + "&ps=" + pages[1], (JSONObject) null,
            new RankingDataCallback(type), null);
    }

    /**
     * type is final because the anonymous error listener captures it. All callers pass 100 for s.
     */
    private com.android.volley.toolbox.JsonObjectRequest buildScoreRequest(final int type, int s) {
        return new com.android.volley.toolbox.JsonObjectRequest(Request.Method.GET,
            "http://scores.example/tennis/DataHandler.ashx?dataType=1&p=1" +
            "&st=" + type + "&s=" + s, (JSONObject) null,
            new GameDataCallback(type), new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    // On failure the list is left as it is, but the same state code is posted so
                    // dataHandler still completes the refresh for that list.
                    dataHandler.obtainMessage(type).sendToTarget();
                }
            });
    }

    // Requests the next ranking page once the list is scrolled close to its end.
    private class InfiniteScrollListener implements AbsListView.OnScrollListener {
        /**
         * type picks the ranking list (0 WTA, 1 ATP). pageIndex counts the pages seen to arrive,
         * and lastTotalCount is the item count when that was last observed.
         */
        private int type;
        private int pageIndex = 0;
        private int visibleThreshold;
        private int lastTotalCount = 0;
        /**
         * loading starts true, so the listener waits for the first page (requested elsewhere)
         * before it asks for more.
         */
        private boolean loading = true;

        public InfiniteScrollListener(int type, int visibleThreshold) {
            this.type = type;
            this.visibleThreshold = visibleThreshold;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
            // A rise in item count is taken as the arrival of the awaited page. For example, the
            // first 30 rows set lastTotalCount to 30 and pageIndex to 1. If the count never rises,
            // loading stays true and this listener requests no more pages.
            if (loading) {
                if (totalItemCount > lastTotalCount) {
                    loading = false;
                    lastTotalCount = totalItemCount;
                    pageIndex++;
                }
            }

            // Example: 30 rows with 10 visible from row 6 gives 30 - 10 = 20, which is less than 6
            // + 15 = 21, so page 2 is requested. The last condition stops requests while the list
            // holds 15 rows or fewer. Setting loading blocks repeat requests until the count grows
            // again.
            if (!loading && (totalItemCount - visibleItemCount <
                    firstVisibleItem + visibleThreshold) &&
                    totalItemCount > visibleThreshold) {
                activity.requestQueue.add(buildRankingRequest(type, pageIndex + 1, 30));
                loading = true;
            }
        }
    }

    private class RankingDataCallback implements com.android.volley.Response.Listener<JSONObject> {
        int type;

        public RankingDataCallback(int type) {
            this.type = type;
        }

        @Override
        public void onResponse(JSONObject response) {
            try {
                // The update time is read before parsing, so a response without d.ut throws
                // JSONException and skips the parse, the label and the handler message.
                String time = response.getJSONObject("d").getString("ut");

                switch (type) {
                case 0:
                    // The whole response is passed back to the parser as text, together with the
                    // list it should fill.
                    BroadcastParser.parseReferees(response.toString(), wtaRankings);
                    wtaUpdateTime.setText("更新时间 : " + time);
                    break;
                case 1:
                    BroadcastParser.parseReferees(response.toString(), atpRankings);
                    atpUpdateTime.setText("更新时间 : " + time);
                    break;
                default:
                    break;
                }

                // The message code equals the ranking type, which tabHandler maps to the WTA or
                // ATP adapter. Any other type is posted too but ignored there.
                tabHandler.obtainMessage(type).sendToTarget();
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class GameDataCallback implements com.android.volley.Response.Listener<JSONObject> {
        int type;

        public GameDataCallback(int type) {
            this.type = type;
        }

        @Override
        public void onResponse(JSONObject response) {
            // The codes -1, 0 and 1 are the same st values sent by buildScoreRequest, and they
            // select the over, coming and playing lists.
            switch (type) {
            case -1:
                BroadcastParser.parseGames(response.toString(), overGames);
                break;
            case 0:
                BroadcastParser.parseGames(response.toString(), comingGames);
                break;
            case 1:
                BroadcastParser.parseGames(response.toString(), playingGames);
                break;
            default:
                break;
            }

            // The message is posted whatever the type, so the refresh for that list ends after
            // every successful response.
            dataHandler.obtainMessage(type).sendToTarget();
        }
    }
}
