/*
 * Builds intents that open a live game's preview or its broadcast room. Loading the class installs
 * back handlers on two broadcast-room base classes; each handler finishes the room and returns to
 * the news list. clearListener removes these handlers, and they are not put back because the
 * static block runs once per class load. Room intents carry the game extras and take their
 * activity class from one of two BroadcastConfig maps, chosen by game id.
 */
package com.evrotia.app.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evrotia.app.broadcastroom.match.BroadcastConfig;
import com.evrotia.app.broadcastroom.ui.BaseActivity;
import com.evrotia.app.broadcastroom.ui.BroadcastBaseActivity;
import com.evrotia.app.broadcastroom.ui.GeneralActivity;
import com.evrotia.app.broadcastroom.ui.NewGeneralActivity;
import com.evrotia.app.entity.LiveGame;
import com.evrotia.app.news.LivePreviewActivity_;
import com.evrotia.app.news.NewsListActivity_;

public abstract class LiveRoomLauncher {
	static {
		BroadcastBaseActivity.backListener = new BroadcastBaseActivity.ActivityCallback() {
			@Override
			public void onBackPressed(BroadcastBaseActivity act) {
				act.finish();
				Intent itt = new Intent();
				itt.setClass(act, NewsListActivity_.class);
				act.startActivity(itt);
			}
		};
		BaseActivity.exitHandler = new BaseActivity.BackKeyListener() {
			@Override
			public void handleBack(BaseActivity act) {
				act.finish();
				act.startActivity(new Intent(act, NewsListActivity_.class));
			}
		};

	}

	public static void clearListener() {
		BroadcastBaseActivity.backListener = null;
		BaseActivity.exitHandler = null;
	}

	public static int normalizeRoomType(int roomType) {
		// The types with a room of their own (1, 2, 3, 4, 23, 24) pass through. Every other type
		// becomes 0.
		switch (roomType) {
		case 1:
			return 1;
		case 2:
			return 2;
		case 3:
			return 3;
		case 4:
			return 4;
		case 23:
			return 23;
		case 24:
			return 24;
		default:
			return 0;
		}
	}

	public static Intent buildPreviewIntent(final Context context,
			final LiveGame liveInfo) {
		// The preview screen receives the whole LiveGame through its IntentBuilder.
		return new LivePreviewActivity_.IntentBuilder(context).withLiveInfo(liveInfo)
				.build();
	}

	public static void openPreview(final Context context,
			final LiveGame liveInfo) {
		Intent intent = buildPreviewIntent(context, liveInfo);
		context.startActivity(intent);
	}

	public static Intent buildRoomIntent(final Context context, int roomType,
			int gameId, boolean hasAudio, String emcee, String roomName,
			boolean isFinish) {
		// Example: type 7 becomes 0, so a game with id 60000 opens newActivityClasses.get(0), or
		// NewGeneralActivity when that map has no entry for 0.
		roomType = normalizeRoomType(roomType);
		Intent it = new Intent();
		Bundle bd = new Bundle();
		// gameId arrives as an int but is stored as a long, so the receiving side must read it
		// with getLong.
		bd.putLong("gameId", gameId);
		bd.putBoolean("hasAudio", hasAudio);
		bd.putInt("roomType", roomType);
		bd.putString("emcee", emcee);
		bd.putString("roomName", roomName);

		// 已结束为3，否则为1
		bd.putInt("gameSt", isFinish ? 3 : 1);

		it.putExtras(bd);

		// Ids from 50000 up use the new activities, lower ones the old ones.
		if (gameId >= 50000) {
			Class<?> newG2 = NewGeneralActivity.class;
			it.setClass(context,
					(BroadcastConfig.newActivityClasses.get(roomType) == null ? newG2
							: BroadcastConfig.newActivityClasses.get(roomType)));
		} else {
			Class<?> oldG = GeneralActivity.class;
			it.setClass(context,
					(BroadcastConfig.activityClasses.get(roomType) == null ? oldG
							: BroadcastConfig.activityClasses.get(roomType)));
		}
		return it;
	}

	public static Intent buildLiveIntent(final Context context,
			LiveGame liveInfo) {
		// LiveGame fields map by position: type id to room type, id to game id, isFlagged to
		// hasAudio, hosts to emcee, cover to roomName and isEnded to isFinish.
		return buildRoomIntent(context, liveInfo.getTypeId(),
				liveInfo.getId(), liveInfo.isFlagged(), liveInfo.getHosts(),
				liveInfo.getCover(), liveInfo.isEnded());
	}

	public static void startLive(final Context context, LiveGame liveInfo) {
		Intent intent = buildLiveIntent(context, liveInfo);
		context.startActivity(intent);
	}
}
