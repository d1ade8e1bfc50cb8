/*
 * Builds a four-page screen on top of SpeechFragment: a base page, a competition page, a ranking
 * page with two paged player lists, and a score page with three pull-to-refresh game lists. Volley
 * GET requests go onto roomActivity.requestQueue, and their listeners parse the JSON through
 * BroadcastParser into this class's shared ArrayLists. Each listener then posts a message whose
 * what equals the request type to a Handler, which refreshes the matching adapter and views.
 * Ranking types are 0 (wta) and 1 (atp); score types are -1 (over), 0 (coming) and 1 (playing).
 * Tab changes in either RadioGroup show one layout and request data only when that list is empty.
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

/**
 * 網球
 */

public class TennisBroadcastFragment extends SpeechFragment {

	private RadioGroup rankingTypeGroup;
	private RelativeLayout wtaDataLayout;
	private RelativeLayout atpDataLayout;
	private TextView wtaUpdateText;
	private TextView atpUpdateText;
	private ListView wtaList;
	private ListView atpList;
	
	/**
	 * Each adapter is built over the list beside it, and the response listener fills that same
	 * list object before asking the adapter to notifyDataSetChanged.
	 */
	private TennisRankingAdapter wtaAdapter;
	private ArrayList<PlayerRanking> wtaPlayers = new ArrayList<PlayerRanking>();
	private TennisRankingAdapter atpAdapter;
	private ArrayList<PlayerRanking> atpPlayers = new ArrayList<PlayerRanking>();
	
	private RadioGroup gameTitleGroup;
	private TextView loadingText;
	
	private PullToRefreshListView overGamesList;
	private PullToRefreshListView playingGamesList;
	private PullToRefreshListView comingGamesList;
	private View overLayout;
	private View playingLayout;
	private View comingLayout;

	
	/**
	 * Handles a ranking reply for type 0 or 1 by reading d.ut as the update time, parsing the
	 * whole reply into wtaPlayers or atpPlayers, and showing the time above that list.
	 */
	private class RankingResponseListener implements com.android.volley.Response.Listener<JSONObject>{

		int type;
		
		public RankingResponseListener(int type) {
			this.type = type;
		}
		
		@Override
		public void onResponse(JSONObject result) {
			// A missing d or ut throws JSONException before any parsing, so the list stays
			// unchanged and no refresh message is posted.
			try {
				String updateTime = result.getJSONObject("d").getString("ut");
				switch (type) {
				case 0:
					BroadcastParser.parseReferees(result.toString(), wtaPlayers);
					wtaUpdateText.setText("更新时间 : " + updateTime);
					break;
				case 1:
					BroadcastParser.parseReferees(result.toString(), atpPlayers);
					atpUpdateText.setText("更新时间 : " + updateTime);
					break;

				default:
					break;
				}
				adapterRefreshHandler.obtainMessage(type).sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Loads the next ranking page as the list nears its end. ready is true while no request is
	 * armed, and pageCount counts how many times the row count has grown, standing for the pages
	 * already loaded.
	 */
	private class PagingScrollListener implements AbsListView.OnScrollListener{
		
		private int type;
		private int pageCount = 0;
		private int visibleThreshold;
		private int lastTotalCount = 0;
		// flag for progress of data loading
		private boolean ready = true;

		public PagingScrollListener(int type, int visibleThreshold) {
			this.type = type;
			this.visibleThreshold = visibleThreshold;
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
			// The listener arms only when new rows have arrived since the last request. This keeps
			// further scrolls from sending the same page again while its rows are still on the
			// way.
			if (ready && totalItemCount > lastTotalCount) {
				ready = false;
				lastTotalCount = totalItemCount;
				pageCount++;
			}
			if (!ready) {
				// Example with threshold 15: with 30 rows, 10 visible and first visible 6, 30 - 10
				// = 20 < 6 + 15 = 21, so page 2 is requested; at first visible 5 it is 20 < 20,
				// which is false.
				if ((totalItemCount - visibleItemCount) < (firstVisibleItem + visibleThreshold) && (totalItemCount > visibleThreshold)) {
					roomActivity.requestQueue.add(buildRankingRequest(type, pageCount + 1, 30));
					ready = true;
				}
			}
		}
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
		
	}
	
	/**
	 * Receives the ranking type as msg.what: 0 refreshes the wta adapter and 1 the atp adapter.
	 */
	private Handler adapterRefreshHandler = new Handler() {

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
	
	@Override
	public void onLayoutReady() {
		// The tab ids are listed in the same order as initListView fills pageViews: base,
		// competition, ranking, score.
		int[] ids = {R.id.tennis_tab_for_broadcast, R.id.tennis_tab_for_competition, R.id.tennis_tab_for_ranking, R.id.tennis_tab_for_score};
		radioIds = ids;
	}

	@Override
	public void onCreateContainer(LayoutInflater inflater, ViewGroup container) {
		// Inflates without attaching to container and fills the inherited rootView, radioGroup and
		// viewPager fields.
		rootView = inflater.inflate(R.layout.fragment_tennis_broadcast, container, false);
		radioGroup = (RadioGroup) rootView.findViewById(R.id.broadcast_room_tennis_tabs);
		viewPager = (DisableSwipeViewPager) rootView.findViewById(R.id.tennis_views);
	}

	@Override
	public void setupHeader() {
		super.setupHeader();
		((RadioButton)rootView.findViewById(R.id.tennis_tab_for_broadcast)).setChecked(true);
		// Queues the first wta ranking page (30 rows) and the over-games score list (s=100) as
		// soon as the header is set up.
		roomActivity.requestQueue.add(buildRankingRequest(0, 1, 30));
		roomActivity.requestQueue.add(buildScoreRequest(-1, 100));
	}

	@Override
	public void initListView(LayoutInflater inflater) {
		super.initListView(inflater);
		View competitionView = inflater.inflate(R.layout.tennis_competition, null);
		View rankingView = inflater.inflate(R.layout.tennis_ranking, null);
		View scoreView = inflater.inflate(R.layout.tennis_scores, null);
		// Page order here is base, competition, ranking and score, matching radioIds.
		pageViews.add(baseView);
		pageViews.add(competitionView);
		pageViews.add(rankingView);
		pageViews.add(scoreView);
		
		rankingTypeGroup = (RadioGroup) rankingView.findViewById(R.id.tennis_ranking_type);
		wtaDataLayout = (RelativeLayout) rankingView.findViewById(R.id.tennis_ranking_wta_data);
		atpDataLayout = (RelativeLayout) rankingView.findViewById(R.id.tennis_ranking_atp_data);
		// Both data layouts use the same child ids, so each lookup goes through its own layout
		// rather than rankingView to reach the right copy.
		wtaUpdateText = (TextView) wtaDataLayout.findViewById(R.id.tennis_ranking_update_time);
		atpUpdateText = (TextView) atpDataLayout.findViewById(R.id.tennis_ranking_update_time);
		wtaList = (ListView) wtaDataLayout.findViewById(R.id.tennis_ranking_player_data);
		atpList = (ListView) atpDataLayout.findViewById(R.id.tennis_ranking_player_data);
		wtaAdapter = new TennisRankingAdapter(wtaPlayers);
		atpAdapter = new TennisRankingAdapter(atpPlayers);
		wtaList.setAdapter(wtaAdapter);
		atpList.setAdapter(atpAdapter);
		
		// With threshold 15, a page request fires once fewer than 15 rows lie below the visible
		// ones.
		wtaList.setOnScrollListener(new PagingScrollListener(0, 15));
		atpList.setOnScrollListener(new PagingScrollListener(1, 15));
		
		// Switching ranking type requests page 1 only when that list is still empty. It then shows
		// its layout and hides the other, so a list that already has rows is shown as it is.
		rankingTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.tennis_wta_ranking) {
					if (wtaPlayers.size() == 0) roomActivity.requestQueue.add(buildRankingRequest(0, 1, 30));
					atpDataLayout.setVisibility(View.GONE);
					wtaDataLayout.setVisibility(View.VISIBLE);
				} else if (checkedId == R.id.tennis_atp_ranking) {
					if (atpPlayers.size() == 0) roomActivity.requestQueue.add(buildRankingRequest(1, 1, 30));
					wtaDataLayout.setVisibility(View.GONE);
					atpDataLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		
		gameTitleGroup = (RadioGroup) scoreView.findViewById(R.id.tennis_score_game_titles);
		overGamesList = (PullToRefreshListView) scoreView.findViewById(R.id.tennis_score_games_over);
		playingGamesList = (PullToRefreshListView) scoreView.findViewById(R.id.tennis_score_games_playing);
		comingGamesList = (PullToRefreshListView) scoreView.findViewById(R.id.tennis_score_games_coming);
		overLayout = scoreView.findViewById(R.id.tennis_score_over);
		playingLayout = scoreView.findViewById(R.id.tennis_score_playing);
		comingLayout = scoreView.findViewById(R.id.tennis_score_coming);
		// The scores page's loading line, under the game titles, until a list has rows.
		loadingText = new TextView(roomActivity);
		loadingText.setText("正在加载…");
		((ViewGroup) scoreView).addView(loadingText, 1);
		
		// For the chosen title, shows its layout, makes the other two layouts INVISIBLE and hides
		// the other two lists. It then either shows the chosen list, or shows loadingText and
		// requests that list when it is empty; the request types are -1 for over, 1 for playing
		// and 0 for coming.
		gameTitleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.tennis_score_game_over_title) {
					overLayout.setVisibility(View.VISIBLE);
					playingLayout.setVisibility(View.INVISIBLE);
					comingLayout.setVisibility(View.INVISIBLE);
					playingGamesList.setVisibility(View.GONE);
					comingGamesList.setVisibility(View.GONE);
					
					if (overGames.size() == 0) {
						loadingText.setVisibility(View.VISIBLE);
						overGamesList.setVisibility(View.GONE);
						roomActivity.requestQueue.add(buildScoreRequest(-1, 100));
					} else {
						overGamesList.setVisibility(View.VISIBLE);
						loadingText.setVisibility(View.GONE);
					}
				} else if (checkedId == R.id.tennis_score_game_playing_title) {
					overLayout.setVisibility(View.INVISIBLE);
					playingLayout.setVisibility(View.VISIBLE);
					comingLayout.setVisibility(View.INVISIBLE);
					overGamesList.setVisibility(View.GONE);
					comingGamesList.setVisibility(View.GONE);
					
					if (playingGames.size() == 0) {
						loadingText.setVisibility(View.VISIBLE);
						playingGamesList.setVisibility(View.GONE);
						roomActivity.requestQueue.add(buildScoreRequest(1, 100));
					} else {
						loadingText.setVisibility(View.GONE);
						playingGamesList.setVisibility(View.VISIBLE);
					}
				} else if (checkedId == R.id.tennis_score_game_coming_title) {
					overLayout.setVisibility(View.INVISIBLE);
					playingLayout.setVisibility(View.INVISIBLE);
					comingLayout.setVisibility(View.VISIBLE);
					overGamesList.setVisibility(View.GONE);
					playingGamesList.setVisibility(View.GONE);
					
					if (comingGames.size() == 0) {
						loadingText.setVisibility(View.VISIBLE);
						comingGamesList.setVisibility(View.GONE);
						roomActivity.requestQueue.add(buildScoreRequest(0, 100));
					} else {
						loadingText.setVisibility(View.GONE);
						comingGamesList.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
		overGamesList.setAdapter(overGamesAdapter);
		playingGamesList.setAdapter(playingGamesAdapter);
		comingGamesList.setAdapter(comingGamesAdapter);

		// Each pull-to-refresh re-requests its own list. resultHandler calls onRefreshComplete on
		// both success and error, which ends the pull state.
		overGamesList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> view) {
				roomActivity.requestQueue.add(buildScoreRequest(-1, 100));
			}
		});
		
		playingGamesList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> view) {
				roomActivity.requestQueue.add(buildScoreRequest(1, 100));
			}
		});
		
		comingGamesList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> view) {
				roomActivity.requestQueue.add(buildScoreRequest(0, 100));
			}
		});
		
	}
	
	/**
	 * is[0] is the page number and is[1] the page size. Every caller passes both, and fewer than
	 * two values would throw ArrayIndexOutOfBoundsException.
	 */
	private com.android.volley.toolbox.JsonObjectRequest buildRankingRequest(int type, int...is) {
		return new com.android.volley.toolbox.JsonObjectRequest(
				Request.Method.GET,
				"http://rank-api.example/GoSportsData/TennisRank.ashx?t=" + type
						+ "&pn=" + is[0] + "&ps=" + is[1], (JSONObject) null,
				new RankingResponseListener(type), null);
	}
	
	/**
	 * type is sent as st and also tags both listeners. Every caller passes s=100.
	 */
	private com.android.volley.toolbox.JsonObjectRequest buildScoreRequest(final int type, int s) {
		return new com.android.volley.toolbox.JsonObjectRequest(
				Request.Method.GET,
				"http://score-api.example/xuantennis/DataHandler.ashx?dataType=1&p=1&st=" + type + "&s=" + s, (JSONObject) null,
				new ScoreResponseListener(type), new com.android.volley.Response.ErrorListener() {
					@Override
					public void onErrorResponse(com.android.volley.VolleyError error) {
						// Posting the type on error lets resultHandler end the pull-to-refresh
						// state even when no data came back.
						resultHandler.obtainMessage(type).sendToTarget();
					}
				});
	}
	
	/**
	 * These are created at field declaration, so the adapters exist before initListView attaches
	 * them to the lists.
	 */
	public ArrayList<MatchDetail> overGames = new ArrayList<MatchDetail>();
	public ArrayList<MatchDetail> playingGames = new ArrayList<MatchDetail>();
	public ArrayList<MatchDetail> comingGames = new ArrayList<MatchDetail>();
	public TennisScoreAdapter overGamesAdapter = new TennisScoreAdapter(overGames);
	public TennisScoreAdapter playingGamesAdapter = new TennisScoreAdapter(playingGames);
	public TennisScoreAdapter comingGamesAdapter = new TennisScoreAdapter(comingGames);
	
	/**
	 * Parses a score reply into the list matching type (-1 over, 0 coming, 1 playing), then posts
	 * type to resultHandler, which does the view updates.
	 */
	private class ScoreResponseListener implements com.android.volley.Response.Listener<JSONObject>{

		int type;
		
		public ScoreResponseListener(int type) {
			this.type = type;
		}
		
		@Override
		public void onResponse(JSONObject result) {
			switch (type) {
			case -1:
				BroadcastParser.parseGames(result.toString(), overGames);
				break;
			case 0:
				BroadcastParser.parseGames(result.toString(), comingGames);
				break;
			case 1:
				BroadcastParser.parseGames(result.toString(), playingGames);
				break;
			default:
				break;
			}
			
			resultHandler.obtainMessage(type).sendToTarget();
		}
		
	}
	
	/**
	 * Runs for both replies and errors, with msg.what set to the score type. For each of the three
	 * types it ends the list's pull-to-refresh state, and it swaps loadingText for the list only
	 * when the list has rows, so an empty or failed reply keeps the loading line showing.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				overGamesList.onRefreshComplete();
				if (overGames.size() > 0) {
					overGamesAdapter.notifyDataSetChanged();
					// Unlike the other two cases, the over list is only brought forward when its
					// layout is on screen. A reply that arrives while another title is selected
					// therefore leaves that title's views alone.
					if (overLayout.getVisibility() == View.VISIBLE) {
						loadingText.setVisibility(View.GONE);
						overGamesList.setVisibility(View.VISIBLE);
					}
				}
				overGamesAdapter.notifyDataSetChanged();
				break;
			case 0:
				comingGamesList.onRefreshComplete();
				if (comingGames.size() > 0) {
					comingGamesAdapter.notifyDataSetChanged();
					loadingText.setVisibility(View.GONE);
					comingGamesList.setVisibility(View.VISIBLE);
				}
				break;
			case 1:
				playingGamesList.onRefreshComplete();
				if (playingGames.size() > 0) {
					playingGamesAdapter.notifyDataSetChanged();
					loadingText.setVisibility(View.GONE);
					playingGamesList.setVisibility(View.VISIBLE);
				}
				playingGamesAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
		
	};


}
