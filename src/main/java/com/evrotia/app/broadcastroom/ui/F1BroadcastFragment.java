/*
 * Runs a two-page live screen: the inherited room view, plus a ranking page that holds a
 * qualifying list, a race list and a footer list of retired drivers. A ranking JSON request is
 * queued through Volley when the screen loads and again on every refresh tick. Its listener parses
 * the JSON into the shared raceData and messages viewHandler. The handler then refreshes the
 * adapters and picks which ranking view is visible. The handler relies on inflateViews having
 * already created the adapters and views.
 */
package com.evrotia.app.broadcastroom.ui;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.Response;
import com.evrotia.app.broadcastroom.R;
import com.evrotia.app.broadcastroom.adapter.QualifyingAdapter;
import com.evrotia.app.broadcastroom.adapter.QuitedDriverAdapter;
import com.evrotia.app.broadcastroom.adapter.RaceRankingAdapter;
import com.evrotia.app.broadcastroom.data.BroadcastParser;
import com.evrotia.app.broadcastroom.model.KeyValue;
import com.evrotia.app.broadcastroom.model.Lineup;
import com.evrotia.app.broadcastroom.model.Player;
import com.evrotia.app.broadcastroom.view.DisableSwipeViewPager;
import com.evrotia.app.broadcastroom.view.InnerListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class F1BroadcastFragment extends BroadcastLiveFragment {

	private QualifyingAdapter qualifyingAdapter;
	private RaceRankingAdapter rankingAdapter;
	private QuitedDriverAdapter quitedAdapter;
	private Lineup raceData = new Lineup();
	private ListView qualifyingListView;
	private ListView rankingListView;
	private InnerListView quitedListView;
	private View qualifyingView;
	private View raceView;
	private View rankingTabView;
	private View quitedView;

	@Override
	public void setupViews(LayoutInflater inflater, ViewGroup container) {
		// Fills the inherited rootView, tabGroup and pager fields; passing false means the layout
		// is not attached to container here.
		rootView = inflater.inflate(R.layout.fragment_f1_broadcast, container, false);
		tabGroup = (RadioGroup) rootView.findViewById(R.id.broadcast_room_f1_tabs);
		pager = (DisableSwipeViewPager) rootView.findViewById(R.id.f1_views);
	}

	@Override
	public void setupExtras() {
		// Listed in the same order as the pages that inflateViews adds: room first, ranking
		// second.
		tabIds = new int[] { R.id.f1_tab_for_broadcast, R.id.f1_tab_for_ranking };
	}

	@Override
	public void loadAndAnimate() {
		super.loadAndAnimate();
		((RadioButton) rootView.findViewById(R.id.f1_tab_for_broadcast)).setChecked(true);
		activity.requestQueue.add(buildRankingRequest());
	}

	@Override
	public void inflateViews(LayoutInflater inflater) {
		super.inflateViews(inflater);
		rankingTabView = inflater.inflate(R.layout.f1_race_ranking, null);
		// super.inflateViews is called first, and roomView is then added as the first page.
		pageViews.add(roomView);
		pageViews.add(rankingTabView);

		raceView = rankingTabView.findViewById(R.id.f1_zhengsai);
		qualifyingView = rankingTabView.findViewById(R.id.f1_paiweisai);

		qualifyingListView = (ListView) rankingTabView.findViewById(R.id.f1_qualifying_session_drivers);
		rankingListView = (ListView) rankingTabView.findViewById(R.id.f1_race_ranking_drivers);
		// The qualifying adapter gets raceData.order as its value at this moment, so a later parse
		// that changes order does not reach this adapter through this call.
		qualifyingAdapter = new QualifyingAdapter(raceData.starters, raceData.order);
		rankingAdapter = new RaceRankingAdapter(raceData.starters);
		quitedView = inflater.inflate(R.layout.f1_quited_drivers, null);
		quitedListView = (InnerListView) quitedView.findViewById(R.id.f1_quited_drivers);
		// setDriverPairs clears and refills driverPairs in place, so this adapter keeps seeing the
		// same list instance.
		quitedAdapter = new QuitedDriverAdapter(driverPairs);
		// The footer goes on before setAdapter, because older Android versions reject
		// addFooterView once an adapter is set.
		rankingListView.addFooterView(quitedView);

		qualifyingListView.setAdapter(qualifyingAdapter);
		rankingListView.setAdapter(rankingAdapter);
		quitedListView.setAdapter(quitedAdapter);
	}

	private JsonObjectRequest buildRankingRequest() {
		return (new JsonObjectRequest(Request.Method.GET, "http://data.example/f1livexuan/DataHandler.ashx?datatype=4", (JSONObject) null,
				new RankingResponseListener(), null));
	}

	private class RankingResponseListener implements Response.Listener<JSONObject> {

		@Override
		public void onResponse(JSONObject response) {
			BroadcastParser.parseStation(response.toString(), raceData);
			// Parsing happens in the callback, and the view updates are posted as message 222 to
			// viewHandler, which runs them on the thread that created it.
			viewHandler.obtainMessage(222).sendToTarget();
		}
	}

	// Refreshes the ranking lists once the parsed data has arrived
	private Handler viewHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only message 222 is handled; any other what value is ignored.
			switch (msg.what) {
			case 222:
				// A null or empty starters list leaves the lists as they were, so a blank response
				// does not clear them.
				if (raceData.starters != null) {
					if (raceData.starters.size() > 0) {
						qualifyingAdapter.notifyDataSetChanged();
						rankingAdapter.notifyDataSetChanged();
					}
				}
				if (raceData.substitutes != null) {
					if (raceData.substitutes.size() > 0) {
						setDriverPairs(raceData.substitutes);
						quitedAdapter.notifyDataSetChanged();
					}
				}
				// An order of 7 shows raceView; any other value shows qualifyingView.
				if (raceData.order == 7) {
					qualifyingView.setVisibility(View.GONE);
					raceView.setVisibility(View.VISIBLE);
				} else {
					raceView.setVisibility(View.GONE);
					qualifyingView.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};

	private ArrayList<KeyValue> driverPairs = new ArrayList<KeyValue>();

	// Groups the quitted drivers two per row
	private void setDriverPairs(ArrayList<Player> quited) {
		driverPairs.clear();
		// Five drivers A to E give the rows (A,B), (C,D) and (E,null). An odd count leaves the
		// last value null.
		for (int i = 0; i < quited.size(); i += 2) {
			KeyValue pair = new KeyValue();
			pair.key = quited.get(i).name;
			if (i + 1 < quited.size()) {
				pair.value = quited.get(i + 1).name;
			}
			driverPairs.add(pair);
		}
	}

	@Override
	protected void onRefreshTick() {
		super.onRefreshTick();
		// A new request is queued on each tick after the base refresh, and every response goes
		// through the same listener.
		activity.requestQueue.add(buildRankingRequest());
	}

}
