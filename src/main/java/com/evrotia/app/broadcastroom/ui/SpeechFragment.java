/*
 * A live room's speech feed: a pull-to-refresh list with newer speeches at the front, a score
 * line, a pager switched by radio buttons and a rolling link banner. onCreateView runs fixed steps
 * in order, and the container, layout, tick and first-load hooks are left empty for subclasses.
 * The pager step needs viewPager, radioGroup and radioIds, which this class never assigns. Each
 * response reaches one main-thread Handler as a coded message that merges into speeches through
 * BroadcastJsonParser. firstSpeechId and lastSpeechId track the list's ends and anchor the poll
 * and load-more; polling runs between onResume and onPause.
 */
package com.evrotia.app.broadcastroom.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.evrotia.app.broadcastroom.R;
import com.evrotia.app.broadcastroom.adapter.CommentAdapter2;
import com.evrotia.app.broadcastroom.adapter.ViewListPagerAdapter;
import com.evrotia.app.broadcastroom.data.BroadcastJsonParser;
import com.evrotia.app.broadcastroom.data.CancellableRunnable;
import com.evrotia.app.broadcastroom.data.StringResponseRequest;
import com.evrotia.app.broadcastroom.input.PageChangeListener;
import com.evrotia.app.broadcastroom.model.MatchInfo;
import com.evrotia.app.broadcastroom.view.DisableSwipeViewPager;
import com.evrotia.app.broadcastroom.view.LinkSpan;
import com.evrotia.app.broadcastroom.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class SpeechFragment extends Fragment {
	/**
	 * Never assigned in this class; onCreateView returns it and checkPage searches it, so a
	 * subclass hook must set it.
	 */
	public View rootView;
	public BaseActivity roomActivity;
	public View baseView;
	public View loadingView;
	public XListView commentList;
	public CommentAdapter2 speechAdapter;
	public TextView emceeText;
	private TranslateAnimation rollInAnimation, rollOutAnimation;
	public TextView hyperlinkText;
	public DisableSwipeViewPager viewPager;
	public ArrayList<View> pageViews;
	public int[] radioIds;
	public RadioGroup radioGroup;
	/**
	 * How many speeches the last poll added at the front.
	 */
	public int totalCount = 0;
	/**
	 * Turns true on the first list response so onFirstLoad runs once per instance; later refreshes
	 * leave it set.
	 */
	public boolean loaded = false;
	public ArrayList<MatchInfo> speeches = new ArrayList<MatchInfo>();
	/**
	 * Ids are taken from the title field of the first and last speech. They stay empty until a
	 * non-empty list arrives, and the poll sends no next request while firstSpeechId is blank.
	 */
	public String firstSpeechId = "";
	public String lastSpeechId = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.roomActivity = (BaseActivity) getActivity();
		// Steps run in this order so each one sees what the earlier ones built: the container
		// hook, list views, layout hook, then the pager and header, which read those fields.
		onCreateContainer(inflater, container);
		initListView(inflater);
		onLayoutReady();
		setupPager();
		setupHeader();
		return rootView;
	}

	/**
	 * Host and guest score texts, "0" until a scores message replaces them; refreshSummary writes
	 * them out.
	 */
	public String[] summaryTexts = {"0", "0"};

	/**
	 * The first run happens on the thread from onResume; later runs are on the main thread via
	 * handler, every 15 s. On each tick where gameState is not 3, it calls onPollTick, asks for
	 * speeches newer than firstSpeechId once one is known, and re-reads the scores.
	 */
	public CancellableRunnable pollTask = new CancellableRunnable() {
		@Override
		public void run() {
			if (active) {
				handler.postDelayed(this, 15000);
				if (roomActivity.gameState != 3) {
					onPollTick();
					if (firstSpeechId.trim().length() > 0) {
						roomActivity.requestQueue
								.add(nextSpeechRequest(roomActivity.gameId, firstSpeechId));
					}
					roomActivity.requestQueue.add(speechSummaryRequest(roomActivity.gameId));
				}
			}
		}
	};

	/**
	 * Same address as speechListRequest, but the reply is read only for scores (message 4), and
	 * with no error listener a failed tick is silent.
	 */
	private StringResponseRequest speechSummaryRequest(long gameId) {
		String requestUri = "http://api.example/live/program/" + gameId + "/speech";
		SpeechSummaryListener responseListener = new SpeechSummaryListener();
		StringResponseRequest request = new StringResponseRequest(Request.Method.GET,
				requestUri, responseListener, null);
		return request;
	}

	private class SpeechSummaryListener implements com.android.volley.Response.Listener<String> {

		@Override
		public void onResponse(String response) {
			handler.obtainMessage(4, response)
					.sendToTarget();
		}

	}

	public Thread pollThread;

	/**
	 * Called on each sending poll tick before the requests are queued; empty here.
	 */
	protected void onPollTick() {
		// to be override
	}

	@Override
	public void onResume() {
		super.onResume();
		pollTask.active = true;
		pollThread = new Thread(pollTask);
		pollThread.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		pollTask.active = false;
		handler.removeCallbacks(pollTask);
		pollThread = null;
	}

	/**
	 * Empty hook run first in onCreateView; rootView, viewPager, radioGroup and radioIds must be
	 * set here or in onLayoutReady before setupPager runs.
	 */
	public void onCreateContainer(LayoutInflater inflater, ViewGroup container) {
	}

	public void initListView(LayoutInflater inflater) {
		// pageViews starts empty here and is handed to the pager adapter in setupPager, so pages
		// have to be added to it in between.
		pageViews = new ArrayList<View>();
		baseView = inflater.inflate(R.layout.broadcast_room_base_live, null);
		loadingView = inflater.inflate(R.layout.loading_data, null);
		loadingView.setLayoutParams(new TableLayout.LayoutParams(
				TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
		loadingView.setVisibility(View.GONE);
		commentList = (XListView) baseView
				.findViewById(R.id.broadcast_room_comments);
		emceeText = (TextView) baseView.findViewById(R.id.broadcast_room_emecc);
		hyperlinkText = (TextView) baseView
				.findViewById(R.id.broadcast_room_hyperlink_text);
		speechAdapter = new CommentAdapter2(speeches);
		commentList.setAdapter(speechAdapter);
		commentList.setPullLoadEnabled(true);
		commentList.setPullRefreshEnabled(true);
		commentList.setRefreshLoadListener(new XListView.RefreshLoadListener() {

			@Override
			public void onRefresh() {
				roomActivity.requestQueue.add(speechListRequest(roomActivity.gameId));
			}

			@Override
			public void onLoadMore() {
				// Asks for speeches older than lastSpeechId, the last one held; the reply is
				// appended through message 3.
				roomActivity.requestQueue.add(prevSpeechRequest(roomActivity.gameId,
						lastSpeechId));
			}
		});
		((ViewGroup) commentList.getParent()).addView(loadingView);
		commentList.setEmptyView(loadingView);
	}

	public void onLayoutReady() {
	}

	public void setupPager() {
		viewPager.setAdapter(new ViewListPagerAdapter(pageViews));
		viewPager.setOnPageChangeListener(new PageChangeListener(this));
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// An id not in radioIds gives -1, so a checked button outside that array leaves
				// the page unchanged.
				if (indexOfRadioId(checkedId) != -1) {
					viewPager.setCurrentItem(indexOfRadioId(checkedId), true);
				}
			}
		});
	}

	/**
	 * Sends the first list and score requests, then starts the banner. roll_in and roll_out chain
	 * into each other without end, and each roll-out end swaps in a link before rolling back in.
	 */
	public void setupHeader() {
		roomActivity.requestQueue
				.add(speechListRequest(roomActivity.gameId));
		roomActivity.requestQueue.add(speechSummaryRequest(roomActivity.gameId));

		emceeText.setText("主播 : " + roomActivity.emceeName);
		rollInAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(
				roomActivity, R.anim.roll_in);
		rollOutAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(
				roomActivity, R.anim.roll_out);
		rollInAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				hyperlinkText.startAnimation(rollOutAnimation);
			}
		});
		rollOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// With no links, the current text just rolls in again.
				if (roomActivity.roomInfo.links.size() > 0) {
					// Math.random is in [0, 1), so the product lies in [0, 16), and the remainder
					// is a valid index. Example: 0.7 with 3 links gives 11.2 % 3 = 2.2, so index
					// 2.
					double indexRandom = Math.random();
					int index = (int) (
							(indexRandom * 16) % (
									roomActivity.roomInfo.links.size()
									));
					SpannableString sp = new SpannableString(roomActivity.roomInfo.links
							.get(index).title);
					// Both spans cover the whole title: the LinkSpan gets title, url and activity,
					// and the colour span tints it. Clicks reach it because setMovementMethod is
					// set below.
					sp.setSpan(new LinkSpan(
							roomActivity.roomInfo.links.get(index).title,
							roomActivity.roomInfo.links.get(index).url,
							roomActivity),
							0,
							roomActivity.roomInfo.links.get(index).title.length(),
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					sp.setSpan(new ForegroundColorSpan(
							roomActivity.getResources().getColor(
									R.color.live_link)), 0,
							roomActivity.roomInfo.links.get(index).title.length(),
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					hyperlinkText.setText(sp);
				}
				hyperlinkText.startAnimation(rollInAnimation);
			}
		});
		hyperlinkText.setMovementMethod(LinkMovementMethod.getInstance());
		hyperlinkText.startAnimation(rollInAnimation);
	}

	/**
	 * First position of radioId in radioIds by linear search, or -1 when absent.
	 */
	public int indexOfRadioId(int radioId) {
		for (int i = 0; i < radioIds.length; i++) {
			if (radioIds[i] == radioId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Does nothing unless both score views exist on the activity.
	 */
	protected void refreshSummary() {
		if (roomActivity.hostScoreText != null && roomActivity.guestScoreText != null) {
			roomActivity.hostScoreText.setText(summaryTexts[0]);
			roomActivity.guestScoreText.setText(summaryTexts[1]);
		}
	}

	/**
	 * position must be below radioIds.length. Checking the button fires the group listener, which
	 * moves the pager to that same index.
	 */
	public void checkPage(int position) {
		((RadioButton) rootView.findViewById(radioIds[position])).setChecked(true);
	}

	// message codes: 1 initial list, 2 newer speeches, 3 older speeches, 4 scores
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					BroadcastJsonParser.parseSpeechList((String) msg.obj, speeches);
					refreshSpeeches();
					// Guards onFirstLoad so it follows only the first list response.
					if (!loaded) {
						loaded = true;
						onFirstLoad();
					}
					break;
				case 2:
					totalCount = BroadcastJsonParser.prependSpeeches(
							(String) msg.obj, speeches);
					onSpeechCountReceived(totalCount);
					break;
				case 3:
					BroadcastJsonParser.appendSpeeches((String) msg.obj, speeches);
					reloadSpeeches();
					break;
				case 4:
					// Scores are only stored here; they reach the screen through the room-type
					// switch below.
					summaryTexts = BroadcastJsonParser.parseScores((String) msg.obj);
				default:
					break;
			}
			// Runs after every message, not only scores. For room types 1, 2, 4, 23 and 24, the
			// stored summaryTexts are written to the score views again; other types never show
			// them.
			switch (roomActivity.roomType) {
				case 1:
				case 2:
				case 4:
				case 23:
				case 24:
					refreshSummary();
				default:
					break;
			}
		}
	};

	/**
	 * Used for messages 1 and 3. It ends both pull indicators and stamps HH:mm. On a non-empty
	 * list it redraws and re-reads both end ids, so the next poll and load-more use the new ends.
	 * An empty list hides the loading view and toasts, keeping the old ids.
	 */
	private void refreshSpeeches() {
		commentList.stopRefresh();
		commentList.stopLoadMore();
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.US);
		Calendar calendar = Calendar.getInstance();
		commentList.setRefreshTime("上次更新："
				+
				dateFormat.format(calendar.getTime()));
		if (speeches.size() > 0) {
			speechAdapter.notifyDataSetChanged();
			firstSpeechId = speeches.get(0).title;
			lastSpeechId = speeches.get(speeches.size() - 1).title;
		} else {
			loadingView.setVisibility(View.GONE);
			Toast.makeText(roomActivity, "暂无直播发言", Toast.LENGTH_SHORT).show();
		}
	}

	private void reloadSpeeches() {
		refreshSpeeches();
	}

	private StringResponseRequest speechListRequest(long gameId) {
		String requestUri = "http://api.example/live/program/" + gameId + "/speech";
		SpeechListListener responseListener = new SpeechListListener();
		StringResponseRequest request = new StringResponseRequest(Request.Method.GET,
				requestUri, responseListener, new LoadErrorListener());
		return request;
	}

	private class SpeechListListener implements com.android.volley.Response.Listener<String> {

		@Override
		public void onResponse(String response) {
			handler.obtainMessage(1, response)
					.sendToTarget();
		}

	}

	private StringResponseRequest prevSpeechRequest(long gameId, String lastSpeechId) {
		String requestUri = "http://api.example/live/program/" + gameId + "/prev/" + lastSpeechId;
		PrevSpeechListener responseListener = new PrevSpeechListener();
		StringResponseRequest request = new StringResponseRequest(Request.Method.GET,
				requestUri, responseListener, new LoadErrorListener());
		return request;
	}

	private class PrevSpeechListener implements com.android.volley.Response.Listener<String> {

		@Override
		public void onResponse(String response) {
			handler.obtainMessage(3, response)
					.sendToTarget();
		}

	}

	/**
	 * A failed first list, refresh or load-more ends both pull indicators and tells the user. The
	 * poll passes none, so an unreachable server does not toast every 15 s.
	 */
	private class LoadErrorListener implements com.android.volley.Response.ErrorListener {

		@Override
		public void onErrorResponse(com.android.volley.VolleyError error) {
			commentList.stopRefresh();
			commentList.stopLoadMore();
			loadingView.setVisibility(View.GONE);
			Toast.makeText(roomActivity, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
		}
	}

	private StringResponseRequest nextSpeechRequest(long gameId, String firstSpeechId) {
		String requestUri = "http://api.example/live/program/" + gameId + "/next/" + firstSpeechId;
		NextSpeechListener responseListener = new NextSpeechListener();
		StringResponseRequest request = new StringResponseRequest(Request.Method.GET,
				requestUri, responseListener, null);
		return request;
	}

	private class NextSpeechListener implements com.android.volley.Response.Listener<String> {

		@Override
		public void onResponse(String response) {
			handler.obtainMessage(2, response)
					.sendToTarget();
		}

	}

	/**
	 * Only the front moved, so only firstSpeechId is re-read; a count of 0 skips the redraw.
	 */
	private void onSpeechCountReceived(int count) {
		if (count > 0) {
			speechAdapter.notifyDataSetChanged();
			firstSpeechId = speeches.get(0).title;
		}
	}

	/**
	 * Empty hook called once, after the first list response has been drawn.
	 */
	protected void onFirstLoad() {
		// to be override
	}
}
