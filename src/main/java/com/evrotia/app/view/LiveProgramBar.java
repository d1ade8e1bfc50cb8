/*
 * Bar that rotates through programs that are currently live. Making it visible triggers a JSON
 * fetch; the parsed LiveGame list is stored and the bar shown. With two or more entries, a
 * ViewSwitcher flips between a current and a next item view. currentIndex and playing persist
 * across reloads and decide where display resumes and whether playback must start. Tapping an item
 * opens its live room. The switcher, item views and animations are read but never assigned in this
 * class, so they must be set before the first load completes.
 */
package com.evrotia.app.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.evrotia.app.common.LiveRoomLauncher;
import com.evrotia.app.data.CombiningRequestBuilder;
import com.evrotia.app.data.NetworkCallback;
import com.evrotia.app.entity.LiveGame;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveProgramBar extends RelativeLayout {

	protected ViewSwitcher switcher;
	protected ProgramItemView currentItem, nextItem;
	protected Animation outAnimation, inAnimation;
	private CombiningRequestBuilder dataLoader;
	private ArrayList<LiveGame> programs;
	private int currentIndex = 0;

	private boolean playing = false;
	protected View rootView;

	public LiveProgramBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 编辑模式下不初始化
		if (!isInEditMode()) { 
			initLoader();
		}
	}
	
	private void initLoader() {
		dataLoader = new CombiningRequestBuilder(this);
		programs = new ArrayList<LiveGame>(3);
	}

	/**
	 * Wraps to 0 past the end: with 3 programs, index 2 gives 0; an empty list also gives 0.
	 */
	private int nextIndex() {
		int length = programs.size();
		int n = currentIndex + 1;
		if (n >= length) {
			n = 0;
		}
		return n;
	}
	
	protected void onItemClicked(View view) {
		ProgramItemView itemView = (ProgramItemView)view;
		if (itemView != null) {
			// The item view supplies the LiveGame it was last bound to.
			openProgram(itemView.getItem());
		}
	}
	

	private void openProgram(LiveGame info) {
		Log.v("LiveProgramBar2", "click lid=" + info.getId() + ", text=" + info.getDisplayTitle());
		Context context_ = getContext();
		Intent intent_ = LiveRoomLauncher.buildLiveIntent(context_, info);
		context_.startActivity(intent_);
	}

	@Override
	public void setVisibility(int visibility) {
		// VISIBLE does not show the bar directly. It starts a fetch, and showPrograms makes the
		// bar visible only if the list is non-empty.
		if (visibility == VISIBLE) {
			loadPrograms();
		} else {
			// Other values also set a large negative top padding; showPrograms resets it to 0.
			setPadding(0, -9999, 0, 0);
			super.setVisibility(visibility);
		}
	}

	private void loadPrograms() {
		NetworkCallback callback = new NetworkCallback(this.getContext()) {

			@Override
			public void onSuccess(String url, Object result)
					throws Exception {
				handleResponse(url, (JSONObject) result);
			}

			public void handleResponse(String url, JSONObject json)
					throws JSONException {
				// A null response changes nothing: the old list and visibility remain.
				if (json != null) {
					ArrayList<LiveGame> list = new ArrayList<LiveGame>();
					try {
						// Programs come from the "l" array. One malformed entry aborts the whole
						// update, leaving the previous list in place.
						JSONArray array = json.getJSONArray("l");
						for (int i = 0; i < array.length(); i++) {
							JSONObject json2 = array.getJSONObject(i);
							LiveGame item = LiveGame.fromJson(json2);
							list.add(item);
						}
						Log.v("LiveProgramBar2", "list size=" + list.size());
					} catch (JSONException e) {
						Log.e("LiveProgramBar2", e.toString());
						return;
					}
					showPrograms(list);
				}
			}
		};
		dataLoader.load("http://live.example/now/category/0/programs/status/living", JSONObject.class, callback);
	}

	/**
	 * currentIndex is kept across reloads and is reset to 0 when it is not below the new list's size.
	 */
	protected void showPrograms(ArrayList<LiveGame> list) {
		programs = list;
		int length = list.size();
		if (length < 1) {
			playing = false;
			super.setVisibility(GONE);
		} else {
			setPadding(0, 0, 0, 0);
			// For example, index 4 with a new 3-item list restarts at 0, while index 1 stays at 1.
			if (currentIndex >= length) {
				currentIndex = 0;
			}
			currentItem.bind(list.get(currentIndex));
			// Resets the switcher to its first child before any animation runs.
			switcher.setDisplayedChild(0);
			// A single program needs no rotation, so animations are cleared and playing is
			// dropped.
			if (length == 1) {
				playing = false;
				switcher.setInAnimation(null);
				switcher.setOutAnimation(null);
				switcher.requestLayout();
			} else {
				switcher.setInAnimation(inAnimation);
				switcher.setOutAnimation(outAnimation);
				nextItem.bind(list.get(nextIndex()));
				switcher.requestLayout();
				// Does nothing if already playing; both item views were rebound above either way.
				startPlaying();
			}
			super.setVisibility(VISIBLE);
		}
	}

	protected void cycleItems() {
		if (programs.size() > 1) {
			// Advances one step and rebinds both views. With 3 programs and index 1, current
			// becomes 2 and next becomes 0.
			currentIndex = nextIndex();
			currentItem.bind(programs.get(currentIndex));
			nextItem.bind(programs.get(nextIndex()));
			switcher.setDisplayedChild(0);
			switcher.showNext();
			cycleItems();
		}
	}
	
	protected void startPlaying() {
		// playing is reset when a reload leaves fewer than two programs, so a later reload can start playback again.
		if (!playing) {
			Log.v("LiveProgramBar2", "play");
			// Checked again because cycleItems and the flip need at least two programs.
			if (programs.size() > 1) {
				playing = true;
				switcher.showNext();
				cycleItems();
			}
		}
	}
}
