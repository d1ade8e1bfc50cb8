/*
 * Shows a game's comments in a pull-to-refresh list and keeps that list current. Each response
 * reaches one main-thread Handler as a coded message: the latest page (on open or refresh), an
 * older page (on load-more) or a newer batch (from the 15 s poll). The Handler merges the response
 * into the shared comments list through BroadcastJsonParser and then redraws. lastCommentId, the
 * id at index 0, is the newest comment held and anchors the poll, while the last element's id
 * anchors load-more. Polling runs only between onResume and onPause.
 */
package com.evrotia.app.broadcastroom.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.evrotia.app.broadcastroom.R;
import com.evrotia.app.broadcastroom.adapter.ChatAdapter2;
import com.evrotia.app.broadcastroom.data.BroadcastJsonParser;
import com.evrotia.app.broadcastroom.data.CancellableRunnable;
import com.evrotia.app.broadcastroom.data.StringResponseRequest;
import com.evrotia.app.broadcastroom.model.Chat;
import com.evrotia.app.broadcastroom.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class CommentFragment extends Fragment {
	private View rootView;
	private ChatAdapter2 chatAdapter;
	private View loadingView;
	private XListView commentList;
	public ImageButton sendButton;
	private BaseActivity room;
	/**
	 * Newest comment at index 0, oldest at the end. It is handed to the adapter at creation and
	 * changed in place by the parser calls, each of which is followed by notifyDataSetChanged.
	 */
	private ArrayList<Chat> comments = new ArrayList<Chat>();
	/**
	 * How many comments the last poll added at the front; only insertNewComments reads it.
	 */
	private int commentCount = 0;
	/**
	 * Stays 0 until a non-empty list arrives, and the poll uses that 0 to choose the latest-page
	 * request.
	 */
	long lastCommentId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedState) {
		room = (BaseActivity) getActivity();
		rootView = inflater.inflate(R.layout.fragment_chat, parent, false);
		// Inflated without a parent and attached beside the list at the end of onCreateView, so it
		// can act as the list's empty view.
		loadingView = inflater.inflate(R.layout.loading_data, null);
		loadingView.setLayoutParams(new TableLayout.LayoutParams(
				TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
		loadingView.setVisibility(View.GONE);
		commentList = (XListView) rootView.findViewById(R.id.chats);
		sendButton = (ImageButton) rootView.findViewById(R.id.reply);
		chatAdapter = new ChatAdapter2(this, comments);
		commentList.setAdapter(chatAdapter);
		commentList.setPullRefreshEnabled(true);
		commentList.setPullLoadEnabled(true);
		commentList.setRefreshLoadListener(new XListView.RefreshLoadListener() {

			@Override
			public void onRefresh() {
				// Refresh re-reads the latest page; its reply comes back as message 1, whose
				// handling stops both pull indicators.
				room.requestQueue.add(latestCommentsRequest(room.gameId, loadErrorListener));
			}

			@Override
			public void onLoadMore() {
				// Load-more is keyed on the oldest comment held, the last element; with no
				// comments no request is sent.
				if (comments.size() > 0) {
					long currentLowestEId = comments.get(
							comments.size() - 1).id;
					room.requestQueue
							.add(olderCommentsRequest(room.gameId, currentLowestEId));
				}
			}
		});
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Hides the reply and audio controls while the activity's comment panel is open,
				// and resets parentId to 0 for the comment about to be typed.
				sendButton.setVisibility(View.GONE);
				room.audioCheckBox.setVisibility(View.GONE);
				room.showCommentPanel();
				room.commentEdit.setText("");
				InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
						.getSystemService(
								Context.INPUT_METHOD_SERVICE);
				// Flips the soft keyboard, which normally opens it for the edit box just emptied.
				inputMethodManager.toggleSoftInput(
						0,
						InputMethodManager.HIDE_NOT_ALWAYS);
				room.commentPanel.requestFocus();
				room.parentId = 0;
			}
		});
		// Loads the first page at once rather than waiting for the poll; the loading view added
		// next stays the list's empty view until rows arrive.
		room.requestQueue.add(latestCommentsRequest(room.gameId, loadErrorListener));
		((ViewGroup) commentList.getParent()).addView(loadingView);
		commentList.setEmptyView(loadingView);
		return rootView;
	}

	private StringResponseRequest latestCommentsRequest(long gameId,
			com.android.volley.Response.ErrorListener errorListener) {
		String requestUri = "http://api.example/comment/program/" + gameId + "/default/20";
		LatestCommentsListener responseListener = new LatestCommentsListener();
		StringResponseRequest request = new StringResponseRequest(Request.Method.GET,
				requestUri, responseListener, errorListener);
		return request;
	}

	private class LatestCommentsListener implements com.android.volley.Response.Listener<String> {

		@Override
		public void onResponse(String response) {
			// Volley already delivers on the main thread; posting as a message still keeps every
			// list change inside handleMessage, in arrival order.
			handler.obtainMessage(1, response)
					.sendToTarget();
		}

	}

	/**
	 * Asks for comments before eventId, the oldest held; the reply is appended at the end through
	 * message 2.
	 */
	private StringResponseRequest olderCommentsRequest(long gameId, long eventId) {
		String requestUri = "http://api.example/comment/program/" + gameId
				+ "/default/prev/" + eventId;
		OlderCommentsListener responseListener = new OlderCommentsListener();
		StringResponseRequest request = new StringResponseRequest(Request.Method.GET,
				requestUri, responseListener, loadErrorListener);
		return request;
	}

	private class OlderCommentsListener implements com.android.volley.Response.Listener<String> {

		@Override
		public void onResponse(String response) {
			handler.obtainMessage(2, response)
					.sendToTarget();
		}

	}

	/**
	 * A failed list request ends both pull indicators and tells the user. The poll passes none,
	 * so an unreachable server does not toast every 15 s.
	 */
	private com.android.volley.Response.ErrorListener loadErrorListener = new com.android.volley.Response.ErrorListener() {

		@Override
		public void onErrorResponse(com.android.volley.VolleyError error) {
			commentList.stopLoadMore();
			commentList.stopRefresh();
			loadingView.setVisibility(View.GONE);
			Toast.makeText(room, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * No error listener, so a failed poll is silent and simply tried again on the next tick.
	 */
	private StringResponseRequest newerCommentsRequest(long gameId, long eventId) {
		String requestUri = "http://api.example/comment/program/" + gameId
				+ "/default/next/" + eventId;
		NewerCommentsListener responseListener = new NewerCommentsListener();
		StringResponseRequest request = new StringResponseRequest(Request.Method.GET,
				requestUri, responseListener, null);
		return request;
	}

	private class NewerCommentsListener implements com.android.volley.Response.Listener<String> {

		@Override
		public void onResponse(String response) {
			handler.obtainMessage(3, response)
					.sendToTarget();
		}

	}

	/**
	 * The first run happens on the thread started in onResume; it then reposts itself to handler,
	 * built on the main thread, so later runs are on the main thread 15 s apart. Rescheduling
	 * comes before the state check, so while gameState is 3 the loop keeps ticking but sends
	 * nothing.
	 */
	public CancellableRunnable pollTask = new CancellableRunnable() {
		@Override
		public void run() {
			if (active) {
				handler.postDelayed(this, 15000);
				if (room.gameState != 3) {
					// Until a list has come (lastCommentId 0) the latest page is read again: the
					// comments newer than 0 would repeat the rows of a list still on its way.
					room.requestQueue
							.add(lastCommentId == 0 ? latestCommentsRequest(room.gameId, null) : newerCommentsRequest(room.gameId,
									lastCommentId));
				}
			}
		}
	};

	private Thread pollThread;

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
		// Clearing active stops a run already queued from rescheduling, and removeCallbacks drops
		// the pending one, so the next resume starts a single fresh loop.
		pollTask.active = false;
		handler.removeCallbacks(pollTask);
		pollThread = null;
	}

	// message codes: 1 initial list, 2 older comments, 3 newer comments
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
				case 1:
					BroadcastJsonParser.parseChats((String) message.obj, comments);
					refreshComments();
					break;
				case 2:
					BroadcastJsonParser.appendChats((String) message.obj, comments);
					reloadComments();
					break;
				case 3:
					// prependChats returns how many comments it put at the front;
					// insertNewComments uses that count to hold the visible rows still.
					commentCount = BroadcastJsonParser.prependChats((String) message.obj,
							comments);
					insertNewComments(commentCount);
				default:
					break;
			}
		}
	};

	/**
	 * Used for message 1 and, through reloadComments, message 2. It ends both pull indicators,
	 * stamps the time as HH:mm and, on a non-empty list, records the newest id. An empty list
	 * instead hides the loading view and toasts, leaving lastCommentId unchanged.
	 */
	private void refreshComments() {
		commentList.stopLoadMore();
		commentList.stopRefresh();
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.US);
		Calendar calendar = Calendar.getInstance();
		commentList.setRefreshTime("上次更新："
				+
				dateFormat.format(calendar.getTime()));
		if (comments != null && comments.size() > 0) {
			lastCommentId = comments.get(0).id;
			chatAdapter.notifyDataSetChanged();
		} else {
			loadingView.setVisibility(View.GONE);
			Toast.makeText(room, "暂无用户发言", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Keeps the rows being read in place when comments are inserted above them. Example: the first
	 * visible row is position 5 with its top at -12 px, and 3 comments arrive. The list is
	 * redrawn, and position 8 (the same comment) is set back to -12 px. A count of 0 changes
	 * nothing.
	 */
	private void insertNewComments(int newCount) {
		if (newCount > 0) {
			int previousFirstPos = commentList.getFirstVisiblePosition()
					+
					newCount;
			View v = commentList.getChildAt(0);
			int top = (v == null) ? 0 : v.getTop();
			chatAdapter.notifyDataSetChanged();
			commentList.setSelectionFromTop(previousFirstPos, top);
			lastCommentId = comments.get(0).id;
		}
	}

	/**
	 * An older page needs the same redraw; lastCommentId stays on index 0, which appending at the
	 * end leaves unchanged.
	 */
	private void reloadComments() {
		refreshComments();
	}
}
