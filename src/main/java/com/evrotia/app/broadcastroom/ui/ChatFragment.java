/*
 * Shows a room's user chats in a pull-to-refresh list. The first request depends on
 * activity.gameStatus: 1 or 2 send a paged request, 3 sends a plain one, and other values send
 * nothing. While resumed, a task polls every 15 seconds, except at status 3, for chats after
 * lastId, merges the new ones onto the top and keeps the scroll position. Listeners parse into
 * chatData.entries or pendingChats and post a message code to handler, which updates the list. The
 * reply button opens the activity's comment panel and the keyboard.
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
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrotia.app.broadcastroom.R;
import com.evrotia.app.broadcastroom.adapter.ChatAdapter;
import com.evrotia.app.broadcastroom.data.BroadcastParser;
import com.evrotia.app.broadcastroom.data.CancellableRunnable;
import com.evrotia.app.broadcastroom.model.ChatMessage;
import com.evrotia.app.broadcastroom.model.FeedList;
import com.evrotia.app.broadcastroom.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 聊天
 * 
 * 
 */
public class ChatFragment extends Fragment {
	private BroadcastBaseActivity activity;
	private XListView chatList;
	private ChatAdapter chatAdapter;
	private View rootView;
	public View loadingView;
	private FeedList chatData = new FeedList();
	public ImageButton replyButton;
	/**
	 * Id of the top chat; it is set from the first entry after each load or merge, sent as eid by
	 * the poll, and is 0 when the list is empty.
	 */
	long lastId;
	private Thread pollThread;
	/**
	 * Filled by each poll response, then merged into chatData.entries.
	 */
	public ArrayList<ChatMessage> pendingChats = new ArrayList<ChatMessage>();
	// Polls for new chats every 15 seconds while active
	public CancellableRunnable pollTask = new CancellableRunnable() {

		@Override
		public void run() {
			if (active) {
				// Posted before the status check, so the chain continues while status 3 skips the
				// request.
				handler.postDelayed(this, 15 * 1000);
				if (activity.gameStatus != 3)
					activity.requestQueue.add(buildOrderedChatRequest(activity.roomId,
							lastId, 1));
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
		// The cast requires the host to be a BroadcastBaseActivity; everything below reads its
		// queue, status and room id.
		activity = (BroadcastBaseActivity) getActivity();
		rootView = inflater.inflate(R.layout.fragment_chat, container, false);
		loadingView = inflater.inflate(R.layout.loading_data, null);
		loadingView.setLayoutParams(new TableLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		loadingView.setVisibility(View.GONE);
		chatList = (XListView) rootView.findViewById(R.id.chats);
		replyButton = (ImageButton) rootView.findViewById(R.id.reply);
		chatAdapter = new ChatAdapter(this, chatData.entries);
		chatList.setAdapter(chatAdapter);
		chatList.setPullRefreshEnable(true);
		chatList.setPullLoadEnable(true);
		chatList.setRefreshLoadListener(new XListView.RefreshLoadListener() {
			@Override
			public void onRefresh() {
				// Both branches reload from the top and pass true as needClear.
				if (activity.gameStatus == 3)
					activity.requestQueue.add(buildChatRequest(activity.roomId, 0, true));
				else
					activity.requestQueue.add(buildChatPageRequest(true, activity.roomId));
			}

			@Override
			public void onLoadMore() {
				// The bottom entry's id anchors the next older page; with no entries nothing is
				// requested.
				if (chatData.entries.size() > 0) {
					long currentLowestEId = chatData.entries.get(
							chatData.entries.size() - 1).id;
					if (activity.gameStatus == 3)
						activity.requestQueue.add(buildChatRequest(activity.roomId,
								currentLowestEId, false));
					else
						activity.requestQueue.add(buildChatPageRequest(false,
								activity.roomId, currentLowestEId));
				}
			}
		});
		replyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the reply button and audio checkbox while the comment panel is open,
				// clears the old text, then shows the keyboard before focusing the edit field.
				replyButton.setVisibility(View.GONE);
				activity.playAudioCheckBox.setVisibility(View.GONE);
				activity.showCommentPanel();
				activity.commentEdit.setText("");
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				activity.commentEdit.requestFocus();
			}
		});
		switch (activity.gameStatus) {
		case 1:
			activity.requestQueue.add(buildChatPageRequest(true, activity.roomId));
			break;
		case 2:
			activity.requestQueue.add(buildChatPageRequest(true, activity.roomId));
			break;
		case 3:
			activity.requestQueue.add(buildChatRequest(activity.roomId, 0, true));
			break;
		}
		((ViewGroup) chatList.getParent()).addView(loadingView);
		chatList.setEmptyView(loadingView);
		return rootView;
	}

	private JsonObjectRequest buildChatRequest(long lid, long eid, boolean needClear) {
		return new JsonObjectRequest(Request.Method.GET, "http://scoreboard.example:88/api/Livedata/NLUserChat.ashx?lid="
				+ lid + "&eid=" + eid, (JSONObject) null,
				new ChatReloadListener(needClear), chatErrorListener);
	}

	/**
	 * One long gives the room id only, two add eid; any other count leaves the URL empty.
	 */
	protected JsonObjectRequest buildChatPageRequest(boolean needClear, long... params) {
		String url = "";
		switch (params.length) {
		case 1:
			url = "http://scoreboard.example:88/api/Livedata/NLUserChat.ashx?lid="
					+ params[0];
			break;
		case 2:
			url = "http://scoreboard.example:88/api/Livedata/NLUserChat.ashx?lid="
					+ params[0] + "&eid=" + params[1];
			break;
		}
		return new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, new ChatLoadListener(
				needClear), chatErrorListener);
	}

	/**
	 * No error listener, so a failed poll is silent and the next tick sends a new request.
	 */
	protected JsonObjectRequest buildOrderedChatRequest(long lid, long cid, int od) {
		return new JsonObjectRequest(Request.Method.GET, "http://scoreboard.example:88/api/Livedata/NLUserChat.ashx?lid="
				+ lid + "&eid=" + cid
				+ "&od=" + od, (JSONObject) null, new ChatPollListener(), null);
	}

	/**
	 * Prepends each update entry whose id exceeds the current top id; an empty old list takes
	 * nothing. With top 100 and update [101, 102, 100], 101 then 102 are added and 100 is skipped,
	 * giving 102, 101, 100 and lastId 102.
	 */
	public void mergeChats(ArrayList<ChatMessage> old,
			ArrayList<ChatMessage> update) {
		for (ChatMessage chat : update) {
			if (old.size() > 0 && chat.id > old.get(0).id) {
				old.add(0, chat);
			}
		}
		lastId = old.size() == 0 ? 0 : old.get(0).id;
	}

	/**
	 * ChatLoadListener and ChatReloadListener behave alike: both parse into chatData.entries with
	 * the given needClear and post message 1 carrying chatData.
	 */
	private class ChatLoadListener implements Response.Listener<JSONObject> {
		boolean needClear;

		public ChatLoadListener(boolean needClear) {
			this.needClear = needClear;
		}

		@Override
		public void onResponse(JSONObject response) {
			BroadcastParser.parseChats(response.toString(), chatData.entries,
					needClear);
			handler.obtainMessage(1, chatData)
					.sendToTarget();
		}

	}

	private class ChatReloadListener implements Response.Listener<JSONObject> {
		private boolean needClear;

		public ChatReloadListener(boolean needClear) {
			this.needClear = needClear;
		}

		@Override
		public void onResponse(JSONObject response) {
			BroadcastParser.parseChats(response.toString(), chatData.entries,
					needClear);
			handler.obtainMessage(1, chatData)
					.sendToTarget();
		}
	}

	private class ChatPollListener implements Response.Listener<JSONObject> {

		@Override
		public void onResponse(JSONObject response) {
			BroadcastParser.parseChats(response.toString(), pendingChats, true);
			// The size difference is how many chats mergeChats prepended, and it is passed as arg1
			// for message 2.
			int sizeBefore = chatData.entries.size();
			mergeChats(chatData.entries, pendingChats);
			handler.obtainMessage(2, chatData.entries.size() - sizeBefore, 0)
					.sendToTarget();
		}
	}

	/**
	 * Shared by first load, refresh and load-more; message 3 ends the pull indicators and tells
	 * the user.
	 */
	private Response.ErrorListener chatErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			handler.obtainMessage(3).sendToTarget();
		}
	};

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Every message code first ends both pull indicators.
			chatList.stopLoadMore();
			chatList.stopRefresh();
			switch (msg.what) {
			case 1:
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
				Calendar c = Calendar.getInstance();
				chatList.setRefreshTime("上次更新：" + sdf.format(c.getTime()));
				if (msg.obj != null && ((FeedList) msg.obj).entries.size() > 0) {
					// The top entry's id becomes the poll anchor.
					lastId = ((FeedList) msg.obj).entries.get(0).id;
					chatAdapter.notifyDataSetChanged();
				} else {
					// With no chats, the loading view is hidden and a short toast is shown.
					loadingView.setVisibility(View.GONE);
					Toast.makeText(activity, "暂无用户发言", Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				// Keep the visible rows in place after new chats are prepended
				int position = chatList.getFirstVisiblePosition()
						+ msg.arg1;
				View v = chatList.getChildAt(0);
				int top = (v == null) ? 0 : v.getTop();
				// Position and top must be read before the data change. If the first visible row
				// is 4 with top -12 and 3 chats were prepended, the list is restored to row 7 at
				// -12. Only the chats actually prepended are counted.
				chatAdapter.notifyDataSetChanged();
				chatList.setSelectionFromTop(position, top);
				break;
			case 3:
				loadingView.setVisibility(View.GONE);
				Toast.makeText(activity, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	@Override
	public void onResume() {
		super.onResume();
		// Set before the thread starts so its first run keeps the chain going; that first run
		// happens on the new thread and later ones on handler's thread.
		pollTask.active = true;
		pollThread = new Thread(pollTask);
		pollThread.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Any already-posted run is removed, so the chain stops here.
		pollTask.active = false;
		handler.removeCallbacks(pollTask);
		pollThread = null;
	}
}
