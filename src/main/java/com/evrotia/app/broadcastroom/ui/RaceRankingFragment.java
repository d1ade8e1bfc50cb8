/*
 * Shows two F1 pages, the inherited base page and a ranking page, in a view pager with matching
 * tabs. Ranking data is fetched with Volley when the header is set up and on each poll tick;
 * RankingResponseListener parses it into the shared raceData and posts message 222, and
 * viewHandler then refreshes the qualifying, race and quited driver lists and picks which view to
 * show. The handler relies on the views and adapters that initListView builds.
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

public class RaceRankingFragment extends SpeechFragment {
	/**
	 * 正赛排名适配器
	 */
	private RaceRankingAdapter rankingAdapter;
	/**
	 * 退役车手适配器
	 */
	private QuitedDriverAdapter quitedAdapter;
	/**
	 * 排位赛车手适配器
	 */
	private QualifyingAdapter qualifyingAdapter;
	/**
	 * The session qualifyingAdapter was built with
	 */
	private int qualifyingSession;
	/**
	 * 排名数据
	 */
	private Lineup raceData = new Lineup();
	/**
	 * 退役车手结对数据
	 */
	private ArrayList<KeyValue> driverPairs = new ArrayList<KeyValue>();
	/**
	 * 排名页视图
	 */
	private View rankingView;
	/**
	 * 正赛排名列表底部的退役车手列表视图
	 */
	private InnerListView quitedList;
	/**
	 * 正赛排名列表视图
	 */
	private ListView rankingList;
	/**
	 * 排位赛车手列表视图
	 */
	private ListView qualifyingList;
	/**
	 * 排位赛视图
	 */
	private View qualifyingView;
	/**
	 * 正赛视图
	 */
	private View raceView;
	/**
	 * 退役车手视图
	 */
	private View quitedView;
	
	/**
	 * 界面刷新Handler
	 */
	private Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 222:
				// Starters are only pushed to the adapters when the list is non-empty; an empty or
				// null list leaves the old rows shown.
				if (raceData.starters != null && raceData.starters.size() > 0) {
					// The adapter keeps the session it was built with, so a new session needs a
					// new adapter.
					if (qualifyingSession != raceData.order) {
						// With qualifyingSession at 3 and a response carrying order 4, a new
						// adapter is built and set; a repeat of order 4 only notifies the existing
						// one.
						qualifyingSession = raceData.order;
						qualifyingAdapter = new QualifyingAdapter(raceData.starters, raceData.order);
						qualifyingList.setAdapter(qualifyingAdapter);
					}
					qualifyingAdapter.notifyDataSetChanged();
					rankingAdapter.notifyDataSetChanged();
				}
				if (raceData.substitutes != null && raceData.substitutes.size() > 0) {
					// driverPairs is the same list quitedAdapter was given, so clearing and
					// refilling it and then notifying is enough.
					pairDrivers(raceData.substitutes);
					quitedAdapter.notifyDataSetChanged();
				}
				// Runs for every message, even with no starters: order 7 shows the race view with
				// its quited footer, any other order shows the qualifying view.
				if (raceData.order != 7) {
					raceView.setVisibility(View.GONE);
					qualifyingView.setVisibility(View.VISIBLE);
				} else {
					qualifyingView.setVisibility(View.GONE);
					raceView.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 排名数据响应监听器
	 */
	private class RankingResponseListener implements com.android.volley.Response.Listener<JSONObject> {
		@Override
		public void onResponse(JSONObject response) {
			// raceData is filled in place, then code 222 hands the refresh to viewHandler.
			BroadcastParser.parseStation(response.toString(), raceData);
			viewHandler.obtainMessage(222).sendToTarget();
		}
	}
	
	@Override
	public void onCreateContainer(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.fragment_f1_broadcast, container, false);
		radioGroup = (RadioGroup) rootView.findViewById(R.id.broadcast_room_f1_tabs);
		viewPager = (DisableSwipeViewPager) rootView.findViewById(R.id.f1_views);
	}
	
	@Override
	public void onLayoutReady() {
		// Tab ids follow the page order added in initListView: broadcast first, ranking second.
		radioIds = new int[]{R.id.f1_tab_for_broadcast, R.id.f1_tab_for_ranking};
	}
	
	@Override
	public void setupHeader() {
		super.setupHeader();
		((RadioButton)rootView.findViewById(R.id.f1_tab_for_broadcast)).setChecked(true);
		roomActivity.requestQueue.add(buildRankingRequest());
	}
	
	@Override
	public void initListView(LayoutInflater inflater) {
		super.initListView(inflater);
		rankingView = inflater.inflate(R.layout.f1_race_ranking, null);
		pageViews.add(baseView);
		pageViews.add(rankingView);
		raceView = rankingView.findViewById(R.id.f1_zhengsai);
		qualifyingView = rankingView.findViewById(R.id.f1_paiweisai);
		qualifyingList = (ListView) rankingView.findViewById(R.id.f1_qualifying_session_drivers);
		rankingList = (ListView) rankingView.findViewById(R.id.f1_race_ranking_drivers);
		// These adapters take raceData.starters as it is now; viewHandler later replaces only the
		// qualifying adapter.
		qualifyingAdapter = new QualifyingAdapter(raceData.starters, raceData.order);
		rankingAdapter = new RaceRankingAdapter(raceData.starters);
		quitedView = inflater.inflate(R.layout.f1_quited_drivers, null);
		quitedList = (InnerListView) quitedView.findViewById(R.id.f1_quited_drivers);
		quitedAdapter = new QuitedDriverAdapter(driverPairs);
		// The quited list sits as a footer under the race ranking, added before the ranking
		// adapter is set.
		rankingList.addFooterView(quitedView);
		qualifyingList.setAdapter(qualifyingAdapter);
		rankingList.setAdapter(rankingAdapter);
		quitedList.setAdapter(quitedAdapter);
	}
	
	/**
	 * 请求排名数据
	 */
	private com.android.volley.toolbox.JsonObjectRequest buildRankingRequest() {
		// A GET with no body whose response goes to a new RankingResponseListener.
		return new com.android.volley.toolbox.JsonObjectRequest(Request.Method.GET, "http://data.example/f1livexuan/DataHandler.ashx?datatype=4", (JSONObject) null, new RankingResponseListener(), null);
	}
	
	/**
	 * 把退役列表以两个一组的形式配对
	 * @param drivers 退役车手列表
	 */
	private void pairDrivers(ArrayList<Player> drivers) {
		driverPairs.clear();
		// Steps by two: five drivers A to E give pairs A-B, C-D and E with no value, so an odd
		// count leaves the last value unset.
		for (int i = 0; i < drivers.size(); i += 2) {
			KeyValue keyValue = new KeyValue();
			keyValue.key = drivers.get(i).name;
			if (i + 1 < drivers.size()) {
				keyValue.value = drivers.get(i + 1).name;
			}
			driverPairs.add(keyValue);
		}
	}
	
	@Override
	protected void onPollTick() {
		super.onPollTick();
		// Each tick queues a fresh ranking request besides whatever the base tick does, so
		// raceData is refilled and the lists refreshed per tick.
		roomActivity.requestQueue.add(buildRankingRequest());
	}
}
