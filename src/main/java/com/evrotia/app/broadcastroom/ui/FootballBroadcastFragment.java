/*
 * Builds the four pages in inflateViews, then loadAndAnimate queues the network requests and the
 * refresh tick queues them again. Each response listener parses into one of the shared lists and
 * posts a code to viewHandler, which redraws the matching page. The schedule response finds the
 * current match by its two team names and stores its id in selectedMatchId, so later rounds also
 * fetch the events for that match. inflateViews must run before loadAndAnimate, because the
 * listener setup there reads views that inflateViews finds.
 */
package com.evrotia.app.broadcastroom.ui;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.evrotia.app.broadcastroom.R;
import com.evrotia.app.broadcastroom.adapter.FootballEventAdapter;
import com.evrotia.app.broadcastroom.adapter.FootballStatisticsAdapter;
import com.evrotia.app.broadcastroom.model.MatchBrief;
import com.evrotia.app.broadcastroom.model.Notice;
import com.evrotia.app.broadcastroom.model.PlayerStats;
import com.evrotia.app.broadcastroom.model.Vote;
import com.evrotia.app.broadcastroom.data.BroadcastParser;
import com.evrotia.app.broadcastroom.view.CenterRadioButton;
import com.evrotia.app.broadcastroom.view.DisableSwipeViewPager;
import com.evrotia.app.broadcastroom.view.SyncHorizontalScrollView;
import com.evrotia.app.broadcastroom.view.SyncScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Football live room with four pages (room, starters, events, statistics), filled from network
 * responses and redrawn through viewHandler.
 */
public class FootballBroadcastFragment extends BroadcastLiveFragment {
	private RadioGroup firstPlayersTabs;
	private CenterRadioButton hostRadio;
	private CenterRadioButton guestRadio;
	/**
	 * Header row of stat column titles. Its horizontal scroll follows whichever team's data scroll
	 * is visible.
	 */
	private SyncHorizontalScrollView titleScroll;

	/**
	 * Host table: the data scroll moves sideways with the title row, while the static scroll (tag,
	 * number, name) and the players scroll move up and down together. The two containers get the
	 * rows built by fillPlayerTables.
	 */
	private SyncHorizontalScrollView hostDataScroll;
	private SyncScrollView hostStaticScroll;
	private SyncScrollView hostPlayersScroll;
	private LinearLayout hostContainer;
	private LinearLayout hostStaticContainer;

	/**
	 * Guest table, built the same way as the host one and shown in its place when the guest tab is
	 * checked.
	 */
	private SyncHorizontalScrollView guestDataScroll;
	private SyncScrollView guestStaticScroll;
	private SyncScrollView guestPlayersScroll;
	private LinearLayout guestContainer;
	private LinearLayout guestStaticContainer;

	private ListView statisticsList;
	private TextView hostStatsText;
	private TextView guestStatsText;
	private ListView eventList;
	private FootballEventAdapter eventAdapter;
	private FootballStatisticsAdapter statisticsAdapter;

	/**
	 * Listeners parse into these lists and the adapters and tables read them. The adapters are
	 * built on these same list objects in inflateViews, so the fields must not be reassigned, or
	 * notifyDataSetChanged would redraw stale data.
	 */
	private ArrayList<PlayerStats> hostPlayers = new ArrayList<PlayerStats>();
	private ArrayList<PlayerStats> guestPlayers = new ArrayList<PlayerStats>();
	private ArrayList<MatchBrief> games = new ArrayList<MatchBrief>();
	private ArrayList<Vote> events = new ArrayList<Vote>();
	private ArrayList<Notice> statistics = new ArrayList<Notice>();
	/**
	 * Message codes: 0 events, 1 team statistics, 2 host players, 3 team names, 4 guest players.
	 * Each code redraws only its own page, and the list checks skip the redraw when nothing has
	 * been parsed yet.
	 */
	private Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (events != null && events.size() > 0) {
					eventAdapter.notifyDataSetChanged();
				}
			case 1:
				if (statistics != null && statistics.size() > 0) {
					statisticsAdapter.notifyDataSetChanged();
				}
				break;
			case 2:
				if (hostPlayers != null && hostPlayers.size() > 0) {					
					fillPlayerTables(hostPlayers, hostStaticContainer,
							hostContainer);
				}
				break;
			// The one place that sends code 3 does so only after both names are nonblank, so these
			// labels never get empty names.
			case 3:
				hostRadio.setText(activity.hostName);
				guestRadio.setText(activity.guestName);
				hostStatsText.setText(activity.hostName);
				guestStatsText.setText(activity.guestName);
				break;
			case 4:
				if (guestPlayers != null && guestPlayers.size() > 0) {

					fillPlayerTables(guestPlayers, guestStaticContainer,
							guestContainer);
				}
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Schedule id of the current match; 0 means no match has been found and then no selection
	 * request is queued.
	 */
	private int selectedMatchId = 0;

	@Override
	public void setupViews(LayoutInflater inflater, ViewGroup container) {
		// Sets tabGroup and pager, which the base class uses for the tab strip and page switching.
		rootView = inflater.inflate(R.layout.fragment_football_broadcast,
				container, false);
		tabGroup = (RadioGroup) rootView
				.findViewById(R.id.broadcast_room_football_tabs);
		pager = (DisableSwipeViewPager) rootView.findViewById(R.id.football_views);
	}

	/**
	 * Rebuilds a team's table from scratch: both containers are cleared, then each player adds one
	 * row to the fixed column (sContainer) and one to the scrolling stats (mContainer). The rows
	 * are indexed alike, so a player's name and figures stay on the same line. An empty list
	 * leaves both containers empty.
	 */
	protected void fillPlayerTables(
			ArrayList<PlayerStats> players, LinearLayout sContainer,
			LinearLayout mContainer) {
		sContainer.removeAllViews();
		mContainer.removeAllViews();

		int order = 0;
		for (PlayerStats player : players) {
			LinearLayout item = (LinearLayout) View.inflate(activity,
					R.layout.football_first_player_staitc_data_item, null);
			ImageView tag = (ImageView) item.findViewById(R.id.football_fp_tag);
			TextView number = (TextView) item
					.findViewById(R.id.football_fp_number);
			TextView name = (TextView) item.findViewById(R.id.football_fp_name);
			// The first eleven are the starters; later entries are substitutes
			if (order <= 10) {
				tag.setImageResource(R.drawable.indicator_red_big);
			} else if (player.passAttempt > 0) {
				tag.setImageResource(R.drawable.indicator_green_big);
			}
			number.setText(player.number + "");
			name.setText(player.name);

			LinearLayout dataItem = (LinearLayout) View.inflate(activity,
					R.layout.football_first_player_data_item, null);
			TextView position = (TextView) dataItem
					.findViewById(R.id.football_fp_pos);
			TextView shot = (TextView) dataItem
					.findViewById(R.id.football_fp_shot);
			TextView goal = (TextView) dataItem
					.findViewById(R.id.football_fp_goal);
			TextView pb = (TextView) dataItem
					.findViewById(R.id.football_fp_pb);
			TextView tp = (TextView) dataItem
					.findViewById(R.id.football_fp_tp);
			TextView bk = (TextView) dataItem
					.findViewById(R.id.football_fp_bk);
			TextView sp = (TextView) dataItem
					.findViewById(R.id.football_fp_sp);
			TextView tk = (TextView) dataItem
					.findViewById(R.id.football_fp_tk);
			TextView hb = (TextView) dataItem
					.findViewById(R.id.football_fp_hb);
			TextView as = (TextView) dataItem
					.findViewById(R.id.football_fp_as);
			TextView fight = (TextView) dataItem
					.findViewById(R.id.football_fp_fight);
			TextView foul = (TextView) dataItem
					.findViewById(R.id.football_fp_foul);
			TextView card = (TextView) dataItem
					.findViewById(R.id.football_fp_card);

			position.setText(player.position);
			shot.setText(player.shot + "");
			goal.setText(player.goal + "");
			// Paired stats are shown as made/tried, so 12 of 15 passes reads "12/15". The same
			// form is used for quick passes, fouls and cards.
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

			// Alternate row shading
			if (order % 2 == 1) {
				// Alpha 0x08 over white is a faint tint of 8/255. Because order starts at 0, the
				// second, fourth and later even-numbered rows are the shaded ones.
				item.setBackgroundColor(0x08FFFFFF);
				dataItem.setBackgroundColor(0x08FFFFFF);
			} else {
				item.setBackgroundColor(0x00FFFFFF);
				dataItem.setBackgroundColor(0x00FFFFFF);
			}
			sContainer.addView(item);
			mContainer.addView(dataItem);
			++order;
		}
	}

	@Override
	public void setupExtras() {
		// Listed in the same order as the pages added in inflateViews: room, starters, events,
		// statistics.
		tabIds = new int[] { R.id.football_tab_for_broadcast,
				R.id.football_tab_for_starter, R.id.football_tab_for_event,
				R.id.football_tab_for_statistics };
	}

	@Override
	public void loadAndAnimate() {
		// The base setup runs first; the broadcast tab is then checked so the room page opens
		// first.
		super.loadAndAnimate();
		{
			RadioButton button = (RadioButton) rootView
					.findViewById(R.id.football_tab_for_broadcast);
			button.setChecked(true);
		}
		// Sends the first round of requests; onRefreshTick repeats the same set.
		queueMatchRequests();

		// Switches between the host and guest tables, showing one pair of scrolls and hiding the
		// other.
		firstPlayersTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.football_first_players_host) {
					guestDataScroll.setVisibility(View.GONE);
					guestStaticScroll.setVisibility(View.GONE);
					hostDataScroll.setVisibility(View.VISIBLE);
					hostStaticScroll.setVisibility(View.VISIBLE);
					// The title row must follow the visible table; otherwise the header would
					// scroll the hidden one and the columns would drift apart.
					titleScroll.setSyncedView(hostDataScroll);
				} else if (checkedId == R.id.football_first_players_guest) {
					hostDataScroll.setVisibility(View.GONE);
					hostStaticScroll.setVisibility(View.GONE);
					guestDataScroll.setVisibility(View.VISIBLE);
					guestStaticScroll.setVisibility(View.VISIBLE);
					titleScroll.setSyncedView(guestDataScroll);
				}
			}
		});
		final FootballBroadcastFragment fragment = this;
		// Waits until both team names are known, then labels the tabs
		Runnable waitForNames = new Runnable() {

			@Override
			public void run() {
				while (!(fragment.activity.hostName.trim().length() > 0 && fragment.activity.guestName
						.trim().length() > 0)) {
					;
				}
				// The label update is posted to viewHandler so the views are set on the handler's
				// thread, not on this worker thread.
				fragment.viewHandler.obtainMessage(3).sendToTarget();
			}
		};
		// The wait runs on its own thread, so loadAndAnimate returns at once.
		new Thread(waitForNames).start();
	}

	@Override
	protected void onFirstLoad() {
		// The tab strip is shown only if the room title contains one of the seven listed league
		// substrings; for other titles only the page already open stays in view.
		if (!roomData.title.contains("英超") && !roomData.title.contains("意甲")
				&& !roomData.title.contains("西甲") && !roomData.title.contains("德甲")
				&& !roomData.title.contains("法甲") && !roomData.title.contains("欧冠")
				&& !roomData.title.contains("欧联杯")) {
			tabGroup.setVisibility(View.GONE);
		} else {
			tabGroup.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Queues the schedule request, the host stats (t=0, code 2), the guest stats (t=1, code 4) and
	 * the team stats. The events request is added here only once a match id is known; on the first
	 * round ScheduleListener adds it instead after it finds the id.
	 */
	private void queueMatchRequests() {
		activity.requestQueue.add(buildScheduleRequest());
		activity.requestQueue.add(buildPlayerStatsRequest(activity.roomId, 0, 2));
		activity.requestQueue.add(buildPlayerStatsRequest(activity.roomId, 1, 4));
		activity.requestQueue.add(buildTeamStatsRequest(activity.roomId));
		if (selectedMatchId != 0) {
			activity.requestQueue.add((buildSelectionRequest(selectedMatchId)));
		}
	}

	@Override
	public void inflateViews(final LayoutInflater linflater) {
		// The base views come first because roomView must exist before it is added as page 0.
		super.inflateViews(linflater);
		View firstPlayers = linflater.inflate(R.layout.football_first_players,
				null);
		View events = linflater.inflate(R.layout.football_event, null);
		View statistics = linflater.inflate(R.layout.football_statistics, null);
		// The page order here must match tabIds in setupExtras.
		pageViews.add(roomView);
		pageViews.add(firstPlayers);
		pageViews.add(events);
		pageViews.add(statistics);

		firstPlayersTabs = (RadioGroup) firstPlayers
				.findViewById(R.id.football_first_players_tabs);
		hostRadio = (CenterRadioButton) firstPlayers
				.findViewById(R.id.football_first_players_host);
		guestRadio = (CenterRadioButton) firstPlayers
				.findViewById(R.id.football_first_players_guest);
		titleScroll = (SyncHorizontalScrollView) firstPlayers
				.findViewById(R.id.football_first_player_titles);
		hostDataScroll = (SyncHorizontalScrollView) firstPlayers
				.findViewById(R.id.football_first_player_host_datas);
		hostStaticScroll = (SyncScrollView) firstPlayers
				.findViewById(R.id.football_first_players_host_static);
		hostPlayersScroll = (SyncScrollView) firstPlayers
				.findViewById(R.id.football_host_first_players);
		hostContainer = (LinearLayout) firstPlayers
				.findViewById(R.id.football_first_players_host_container);
		hostStaticContainer = (LinearLayout) firstPlayers
				.findViewById(R.id.football_first_players_host_static_container);
		guestDataScroll = (SyncHorizontalScrollView) firstPlayers
				.findViewById(R.id.football_first_player_guest_datas);
		guestStaticScroll = (SyncScrollView) firstPlayers
				.findViewById(R.id.football_first_players_guest_static);
		guestPlayersScroll = (SyncScrollView) firstPlayers
				.findViewById(R.id.football_guest_first_players);
		guestContainer = (LinearLayout) firstPlayers
				.findViewById(R.id.football_first_players_guest_container);
		guestStaticContainer = (LinearLayout) firstPlayers
				.findViewById(R.id.football_first_players_guest_static_container);
		// Each pair of views is linked both ways, so scrolling either one moves the other. The
		// title row starts linked to the host table, which is shown first.
		titleScroll.setSyncedView(hostDataScroll);
		hostDataScroll.setSyncedView(titleScroll);
		hostStaticScroll.setSyncedView(hostPlayersScroll);
		hostPlayersScroll.setSyncedView(hostStaticScroll);

		guestDataScroll.setSyncedView(titleScroll);
		guestStaticScroll.setSyncedView(guestPlayersScroll);
		guestPlayersScroll.setSyncedView(guestStaticScroll);

		eventList = (ListView) events.findViewById(R.id.football_events);
		// The locals named events and statistics hide the list fields, so this. is needed to give
		// the adapters the shared lists.
		eventAdapter = new FootballEventAdapter(this.events);
		eventList.setAdapter(eventAdapter);

		statisticsList = (ListView) statistics
				.findViewById(R.id.football_statistics);
		statisticsAdapter = new FootballStatisticsAdapter(this.statistics);
		statisticsList.setAdapter(statisticsAdapter);
		hostStatsText = (TextView) statistics
				.findViewById(R.id.football_statistics_host);
		guestStatsText = (TextView) statistics
				.findViewById(R.id.football_statistics_guest);
	}

	@Override
	protected void onRefreshTick() {
		super.onRefreshTick();
		// Each tick fetches all the data again and overwrites the shared lists through the
		// parsers.
		queueMatchRequests();
	}

	/**
	 * from selects the team (0 host, 1 guest). mod is the viewHandler code sent after parsing.
	 */
	private com.android.volley.toolbox.StringRequest buildPlayerStatsRequest(long matchId, int from, int mod) {
		// The room id is sent as the match id; t picks the team's side.
		String url = "http://data.example/goscore/Footballdata/FootballPlayerStatistic.ashx?id="
				+ matchId + "&t=" + from;
		com.android.volley.Response.Listener<String> listener = new PlayerStatsListener(mod);
		com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(Request.Method.GET, url, listener, null);
		return request;
	}

	private class PlayerStatsListener implements com.android.volley.Response.Listener<String> {
		private final FootballBroadcastFragment fragment = FootballBroadcastFragment.this;

		private int updateType;

		public PlayerStatsListener(int updateType) {
			this.updateType = updateType;
		}

		@Override
		public void onResponse(String response) {
			// A body of the word null (any case, spaces trimmed) means no data, and the lists and
			// views are left as they were.
			if (!response.trim().equalsIgnoreCase("null")) {
				// Only codes 2 and 4 are handled, so buildPlayerStatsRequest must be called with
				// one of them or the response is dropped.
				switch (this.updateType) {
				case 2:
					BroadcastParser.parsePlayers(response, hostPlayers);
					fragment.viewHandler
							.obtainMessage(2).sendToTarget();
					break;
				case 4:
					BroadcastParser.parsePlayers(response, guestPlayers);
					fragment.viewHandler
							.obtainMessage(4).sendToTarget();
					break;
				default:
					break;
				}
			}
		}

	}

	private class StatisticsListener implements com.android.volley.Response.Listener<String> {
		private final FootballBroadcastFragment fragment = FootballBroadcastFragment.this;

		public StatisticsListener() {
		}

		@Override
		public void onResponse(String response) {
			// Same null-body rule as PlayerStatsListener; parsed rows go into statistics and code
			// 1 redraws that list.
			if (!response.trim().equalsIgnoreCase("null")) {
				BroadcastParser.parseStatistics(response, statistics);
				fragment.viewHandler
						.obtainMessage(1).sendToTarget();
			}
		}

	}

	private com.android.volley.toolbox.JsonObjectRequest buildSelectionRequest(int matchId) {
		// dataType=21 with the schedule match id selects that match's event feed, which
		// EventListener parses.
		String url = "http://data.example/xuanscore/DataHandler.ashx?dataType=21&m="
				+ matchId;
		com.android.volley.toolbox.JsonObjectRequest request = new com.android.volley.toolbox.JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
				new EventListener(), null);
		return request;
	}

	private com.android.volley.toolbox.JsonObjectRequest buildScheduleRequest() {
		// Locale.US keeps the date digits in ASCII, so the d parameter reads as year-month-day
		// whatever the device language.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		Calendar todayCal = Calendar.getInstance();
		String url = "http://data.example/goscore/gosportsdata/schedule.ashx?lg=-1&ty=0&d="
				+ sdf.format(todayCal.getTime());
		com.android.volley.toolbox.JsonObjectRequest request = new com.android.volley.toolbox.JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
				new ScheduleListener(), null);
		return request;
	}

	private class EventListener implements com.android.volley.Response.Listener<JSONObject> {
		private final FootballBroadcastFragment fragment = FootballBroadcastFragment.this;

		@Override
		public void onResponse(JSONObject response) {
			// The JSON is turned back into text because the parser takes a string; code 0 then
			// redraws the event list.
			BroadcastParser.parseEvents(response.toString(), events);
			fragment.viewHandler
					.obtainMessage(0).sendToTarget();
		}
	}

	private class ScheduleListener implements com.android.volley.Response.Listener<JSONObject> {
		private final FootballBroadcastFragment fragment = FootballBroadcastFragment.this;

		@Override
		public void onResponse(JSONObject response) {
			BroadcastParser.parseGameList(response.toString(), games);
			// Refreshed on every schedule response; if the teams are not listed today, the id
			// resets to 0 and later rounds skip the events request.
			selectedMatchId = findGameIdByTeams(games, roomData.stats.hostName,
					roomData.stats.guestName);
			if (selectedMatchId != 0) {
				activity.requestQueue.add(buildSelectionRequest(selectedMatchId));
			}
		}

	}

	private com.android.volley.toolbox.StringRequest buildTeamStatsRequest(long matchId) {
		String url = "http://data.example/goscore/Footballdata/FootballTeamStatistic.ashx?lid="
				+ matchId;
		com.android.volley.Response.Listener<String> listener = new StatisticsListener();
		com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(Request.Method.GET, url, listener, null);
		return request;
	}

	/**
	 * Returns the id of the first game whose host and guest names both equal the given ones, or 0
	 * if none does.
	 */
	public int findGameIdByTeams(ArrayList<MatchBrief> games,
			String hostTeamName, String guestTeamName) {
		for (MatchBrief game : games) {
			// The match is exact and case-sensitive, and it depends on which side each team is on:
			// a game listed as B against A does not match A against B. A null hostTeamName throws
			// here, but only once the list has at least one game.
			if ((hostTeamName.equals(game.hostTeam) && guestTeamName.equals(game.guestTeam))) {
				return game.id;
			}
		}
		return 0;
	}
}
