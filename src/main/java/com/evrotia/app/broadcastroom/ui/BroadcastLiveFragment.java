/*
 * Runs a live commentary page. When created it requests room info and the newest comments,
 * re-polls every 15 seconds while resumed, and supports pull-to-refresh and load-more. Each
 * network listener writes into roomData or pendingComments, then posts a message code to handler,
 * whose switch updates the views. oldestId and newestId are read from the two ends of
 * roomData.comments and feed the next requests. onCreateView fixes the call order, and the empty
 * hooks let subclasses add views and react to the first load and to each poll tick. A link line
 * rolls out and in without end.
 */
package com.evrotia.app.broadcastroom.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrotia.app.broadcastroom.R;
import com.evrotia.app.broadcastroom.adapter.CommentAdapter;
import com.evrotia.app.broadcastroom.adapter.ViewListPagerAdapter;
import com.evrotia.app.broadcastroom.data.BroadcastParser;
import com.evrotia.app.broadcastroom.data.CancellableRunnable;
import com.evrotia.app.broadcastroom.input.PageChangeListener;
import com.evrotia.app.broadcastroom.model.RoomDetail;
import com.evrotia.app.broadcastroom.model.SortableComment;
import com.evrotia.app.broadcastroom.view.DisableSwipeViewPager;
import com.evrotia.app.broadcastroom.view.LinkSpan;
import com.evrotia.app.broadcastroom.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class BroadcastLiveFragment extends Fragment {
	/**
	 * Set on each resume to a fresh thread that performs only the first run of refreshTask; later
	 * runs are posted to handler.
	 */
	public Thread timerThread;
	public View roomView;
	public XListView commentList;
	public BroadcastBaseActivity activity;
	/**
	 * Shared model: the adapter shows its comments list, the parsers fill it, and the link line
	 * reads its links.
	 */
	public RoomDetail roomData = new RoomDetail();
	public CommentAdapter commentAdapter;
	/**
	 * Filled by the poll's parser and then copied to the top of roomData.comments;
	 * applyPendingComments reads its last element.
	 */
	public ArrayList<SortableComment> pendingComments = new ArrayList<SortableComment>();
	public TextView emceeText;
	public TextView hyperlinkText;
	private TranslateAnimation rollInAnimation, rollOutAnimation;
	public DisableSwipeViewPager pager;
	public View rootView, loadingView;
	public RadioGroup tabGroup;
	public ArrayList<View> pageViews;
	/**
	 * Becomes true on the first room-info response; until then each poll tick only posts itself
	 * again and sends no requests.
	 */
	public boolean loaded = false;
	/**
	 * Time of the comment at index 0 of roomData.comments, sent as eid by the poll; it stays 0
	 * until comments arrive, so the first requests use eid 0.
	 */
	public long oldestId = 0l;
	/**
	 * Time of the last comment in the list, sent as eid by load-more.
	 */
	public long newestId = 0l;
	/**
	 * Radio button ids in pager-page order, so index i selects page i; it is not set here and must
	 * be assigned before a tab is checked or matched.
	 */
	public int tabIds[];

	// Polls for new sentences every 15 seconds while active
	public CancellableRunnable refreshTask = new CancellableRunnable() {

		@Override
		public void run() {
			if (active) {
				// Posted before the status check, so the 15 s chain continues even when the
				// requests below are skipped; at gameStatus 3 the task keeps ticking but sends
				// nothing.
				handler.postDelayed(this, 15 * 1000);
				if (activity.gameStatus != 3 && loaded) {
					// Two requests per tick, both anchored at oldestId: room info again, and
					// comments with od 1 whose results go through pendingComments.
					activity.requestQueue.add(buildTimelyRequest(activity.roomId,
							BroadcastBaseActivity.instanceTag, oldestId, 0, 20));
					activity.requestQueue.add(buildPagedRequest(activity.roomId,
							BroadcastBaseActivity.instanceTag, oldestId, 1, 20));
					onRefreshTick();
				}
			}
		}
	};
	/**
	 * Performs the view updates for the listeners: 0 is room info, 1 a refresh result, 2 polled
	 * comments, 3 a load-more result.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pushCommentsToActivity();
				// onFirstLoad fires once, after the first room info is shown, and the same flag
				// unlocks polling.
				if (!loaded) {
					loaded = true;
					onFirstLoad();
				}
				break;
			case 1:
				refreshCommentView();
				break;
			case 2:
				applyPendingComments();
				break;
			case 3:
				refreshCommentView();
				break;
			}
		};
	};

	/**
	 * prependPending has already put the pending items at the top, with the last pending one at
	 * index 0, so its time becomes the new oldestId; an empty list leaves oldestId unchanged.
	 */
	private void applyPendingComments() {
		if (pendingComments.size() > 0) {
			int size = pendingComments.size();
			commentAdapter.notifyDataSetChanged();
			oldestId = pendingComments.get(size - 1).time;
		}
	}

	protected void onFirstLoad() {

	}

	private void pushCommentsToActivity() {
		// Skips the update when the fragment is no longer attached to an activity.
		if (getActivity() != null) {
			activity.showRoomInfo(roomData);
		}
	}

	private void refreshCommentView() {
		// Both pull indicators are ended whichever gesture, if any, started the request.
		commentList.stopRefresh();
		commentList.stopLoadMore();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
		Calendar c = Calendar.getInstance();

		commentList.setRefreshTime("上次更新：" + sdf.format(c.getTime()));

		// Index 0 is the top row and the last index the bottom row, so with times 500 at the top
		// and 300 at the bottom, oldestId becomes 500 and newestId becomes 300.
		if (roomData.comments.size() > 0) {
			commentAdapter.notifyDataSetChanged();
			oldestId = roomData.comments.get(0).time;
			newestId = roomData.comments.get(roomData.comments.size() - 1).time;
		} else {
			// With nothing to show, the loading view that serves as the empty view is hidden and a
			// short toast is shown.
			loadingView.setVisibility(View.GONE);
			Toast.makeText(activity, "暂无直播发言", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
		// Order matters: inflateViews creates the views the later steps use, setupTabs needs
		// pager, tabGroup and pageViews, and loadAndAnimate assigns activity before it builds the
		// first requests.
		setupViews(inflater, container);
		inflateViews(inflater);
		setupExtras();
		setupTabs();
		loadAndAnimate();
		return rootView;
	}

	protected void onRefreshTick() {

	}

	@Override
	public void onResume() {
		super.onResume();
		// active must be true before the thread starts, otherwise its first run would end the
		// chain at once.
		refreshTask.active = true;
		timerThread = new Thread(refreshTask);
		timerThread.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Any already-posted run is removed, so the chain stops here.
		refreshTask.active = false;
		handler.removeCallbacks(refreshTask);
		timerThread = null;
	}

	public void setupViews(LayoutInflater inflater, ViewGroup container) {
	}

	public void inflateViews(LayoutInflater inflater) {
		// Starts empty here; setupTabs hands this list to the pager adapter, so pages must be
		// added before then.
		pageViews = new ArrayList<View>();

		roomView = inflater.inflate(R.layout.broadcast_room_base_live, null);
		loadingView = inflater.inflate(R.layout.loading_data, null);
		loadingView.setLayoutParams(new TableLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		loadingView.setVisibility(View.GONE);
		commentList = (XListView) roomView
				.findViewById(R.id.broadcast_room_comments);
		emceeText = (TextView) roomView.findViewById(R.id.broadcast_room_emecc);
		hyperlinkText = (TextView) roomView
				.findViewById(R.id.broadcast_room_hyperlink_text);

		// The adapter is bound to the same list object that the parsers and prependPending modify,
		// so notifyDataSetChanged is enough to redraw.
		commentAdapter = new CommentAdapter(roomData.comments);
		commentList.setAdapter(commentAdapter);
		commentList.setPullLoadEnable(true);
		commentList.setPullRefreshEnable(true);
		commentList.setRefreshLoadListener(new XListView.RefreshLoadListener() {
			@Override
			public void onRefresh() {
				activity.requestQueue.add(buildLatestRequest(activity.roomId,
						BroadcastBaseActivity.instanceTag, 0, 0, 20));
			}

			@Override
			public void onLoadMore() {
				activity.requestQueue.add(buildOlderRequest(activity.roomId,
						BroadcastBaseActivity.instanceTag, newestId, 0, 20));
			}
		});
		((ViewGroup) commentList.getParent()).addView(loadingView);
		commentList.setEmptyView(loadingView);
	}

	public void setupExtras() {

	}

	public void setupTabs() {
		// pager and tabGroup are not created in this class, so they must be set by an earlier hook
		// before this runs.
		pager.setAdapter(new ViewListPagerAdapter(pageViews));
		pager.setOnPageChangeListener(new PageChangeListener(this));
		// A tab whose id is not in tabIds is ignored.
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (indexOfTab(checkedId) != -1)
					pager.setCurrentItem(indexOfTab(checkedId), true);
			}
		});
	}

	public void loadAndAnimate() {
		// activity is first assigned here, so the hooks that run before this in onCreateView
		// cannot use it yet.
		activity = (BroadcastBaseActivity) getActivity();
		// Initial load: room info at eid oldestId, which is 0 on a fresh fragment, and the newest
		// 20 comments.
		activity.requestQueue.add(buildTimelyRequest(activity.roomId,
				BroadcastBaseActivity.instanceTag, oldestId, 0, 20));
		activity.requestQueue.add(buildLatestRequest(activity.roomId,
				BroadcastBaseActivity.instanceTag, 0, 0, 20));
		emceeText.setText("主播 : " + activity.emceeName);
		rollInAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(
				activity, R.anim.roll_in);
		rollOutAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(
				activity, R.anim.roll_out);
		// The two listeners start each other's animation, so once started below, roll-in and
		// roll-out alternate without end.
		rollInAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				hyperlinkText.startAnimation(rollOutAnimation);
			}
		});
		rollOutAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Show a randomly chosen link before rolling back in
				if (roomData.links.size() > 0) {
					// Picks a value from 0 to 9, then wraps it by the link count; with 3 links and
					// a random value of 0.75, 7 % 3 gives index 1.
					int linkIndex = (int) (Math.random() * 10)
							% roomData.links.size();
					SpannableString ss = new SpannableString(
							roomData.links.get(linkIndex).title);
					// Both spans cover the whole title: one carries the link's url for taps, the
					// other colours the text.
					ss.setSpan(
							new LinkSpan(roomData.links.get(linkIndex).title,
									roomData.links.get(linkIndex).url, activity),
							0, roomData.links.get(linkIndex).title.length(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					ss.setSpan(new ForegroundColorSpan(activity.getResources()
							.getColor(R.color.live_link)), 0,
							roomData.links.get(linkIndex).title.length(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					// The text is swapped between the roll-out and the next roll-in; with no links
					// the old text stays.
					hyperlinkText.setText(ss);
				}
				hyperlinkText.startAnimation(rollInAnimation);
			}
		});
		// Lets taps on the span reach it; without a movement method the text is not clickable.
		hyperlinkText.setMovementMethod(LinkMovementMethod.getInstance());
		hyperlinkText.startAnimation(rollInAnimation);
	}

	public int indexOfTab(int checkedId) {
		// Linear search that returns the first matching index, or -1.
		for (int i = 0; i < tabIds.length; i++) {
			if (tabIds[i] == checkedId)
				return i;
		}
		return -1;
	}

	/**
	 * index must lie within tabIds, and that id must name a radio button under rootView.
	 */
	public void checkTab(int index) {
		((RadioButton) rootView.findViewById(tabIds[index])).setChecked(true);
	}

	private JsonObjectRequest buildTimelyRequest(long lid, String sid, long eid,
			int od, int count) {
		// Room-info request: its response goes through EmceeSentenceListener to message 0, and
		// with no error listener a failure is silent.
		return new JsonObjectRequest(
				Request.Method.GET,
				"http://scoreboard.example:88/api/Livedata/NLEmceeSentenceTimely.ashx?lid="
						+ lid
						+ "&sid="
						+ sid
						+ "&eid="
						+ eid
						+ "&od="
						+ od
						+ "&count=" + count, (JSONObject) null,
				new EmceeSentenceListener(), null);
	}

	/**
	 * Same query as the two builders below; the three differ only in the listener, which sets the
	 * flag passed to parseComments and the message code that follows.
	 */
	private JsonObjectRequest buildLatestRequest(long lid, String sid, long eid,
			int od, int count) {
		return new JsonObjectRequest(
				Request.Method.GET,
				"http://scoreboard.example:88/api/Livedata/EmceeSentence.ashx?lid="
						+ lid
						+ "&sid="
						+ sid
						+ "&eid="
						+ eid
						+ "&od="
						+ od
						+ "&count=" + count, (JSONObject) null,
				new LatestCommentListener(), new LoadErrorListener());
	}

	private JsonObjectRequest buildOlderRequest(long lid, String sid, long eid,
			int od, int count) {
		return new JsonObjectRequest(
				Request.Method.GET,
				"http://scoreboard.example:88/api/Livedata/EmceeSentence.ashx?lid="
						+ lid
						+ "&sid="
						+ sid
						+ "&eid="
						+ eid
						+ "&od="
						+ od
						+ "&count=" + count, (JSONObject) null,
				new OlderCommentListener(), new LoadErrorListener());
	}

	/**
	 * The listener keeps eid, the poll's anchor, and passes it to parseNewComments.
	 */
	private JsonObjectRequest buildPagedRequest(long lid, String sid, long eid,
			int od, int count) {
		return new JsonObjectRequest(
				Request.Method.GET,
				"http://scoreboard.example:88/api/Livedata/EmceeSentence.ashx?lid="
						+ lid
						+ "&sid="
						+ sid
						+ "&eid="
						+ eid
						+ "&od="
						+ od
						+ "&count=" + count, (JSONObject) null,
				new TimelyCommentListener(eid), null);
	}

	private class EmceeSentenceListener implements
			Response.Listener<JSONObject> {

		@Override
		public void onResponse(JSONObject response) {
			// Parsed into roomData in place; the handler then shows it.
			BroadcastParser.parseMatchInfo(response.toString(), roomData);
			handler.obtainMessage(0).sendToTarget();
		}
	}

	private class LatestCommentListener implements Response.Listener<JSONObject> {

		@Override
		public void onResponse(JSONObject response) {
			BroadcastParser.parseComments(response.toString(),
					roomData.comments, true);
			handler.obtainMessage(1)
					.sendToTarget();
		}
	}

	private class OlderCommentListener implements Response.Listener<JSONObject> {

		@Override
		public void onResponse(JSONObject response) {
			BroadcastParser.parseComments(response.toString(),
					roomData.comments, false);
			handler.obtainMessage(3).sendToTarget();
		}
	}

	/**
	 * A failed first load, refresh or load-more ends both pull indicators and tells the user. The
	 * poll passes none, so an unreachable server does not toast every 15 s.
	 */
	private class LoadErrorListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			commentList.stopRefresh();
			commentList.stopLoadMore();
			loadingView.setVisibility(View.GONE);
			Toast.makeText(activity, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
		}
	}

	private class TimelyCommentListener implements Response.Listener<JSONObject> {
		private long eventId;

		public TimelyCommentListener(long eventId) {
			this.eventId = eventId;
		}

		@Override
		public void onResponse(JSONObject response) {
			BroadcastParser.parseNewComments(response.toString(),
					pendingComments, eventId);
			// Runs before message 2 is sent, so the list already holds the new rows when
			// applyPendingComments notifies the adapter.
			prependPending();
			handler.obtainMessage(2).sendToTarget();
		}

		public void prependPending() {
			// Inserting each item at index 0 reverses their order: pending [a, b, c] ends up as c,
			// b, a at the top.
			for (SortableComment item : pendingComments) {
				roomData.comments.add(0, item);
			}
		}
	}
}
