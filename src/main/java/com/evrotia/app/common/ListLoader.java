package com.evrotia.app.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.evrotia.app.db.DaoSession;
import com.evrotia.app.db.LastUpdate;

import org.json.JSONObject;

/**
 * Tells a list screen whether its cached list is stale. The time each list was last fetched comes
 * from the LAST_UPDATE table (written when a fetched list is saved) or from setListId; a list is
 * stale when it has no such time or the time is older than the cache duration. While the screen
 * stays on a fresh list, the loader asks it to refresh once that list goes stale.
 */
public class ListLoader {

	public interface Callback {
		void onLoadResult(int listId, boolean isExpired, JSONObject data);

		void onRefreshDone();
	}

	/** Two hours, as BaseListActivity caches its lists. */
	static final long CACHE_DURATION_MS = 2 * 60 * 60 * 1000;

	protected final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final SparseArray<Long> fetchTimes = new SparseArray<Long>();
	private int generation;

	protected ListLoader(Context context) {
		this.context = context;
	}

	/** Records that the list was just fetched from the network. */
	public void setListId(int listId) {
		synchronized (fetchTimes) {
			fetchTimes.put(listId, System.currentTimeMillis());
		}
	}

	/** Checks the list on a background thread and answers on the main thread. */
	public void loadList(final int listId, final Callback callback) {
		cancelAll();
		final int current = generation;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final long fetched = fetchTime(listId);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (current != generation) {
							return;
						}
						long age = System.currentTimeMillis() - fetched;
						boolean expired = age >= CACHE_DURATION_MS;
						callback.onLoadResult(listId, expired, null);
						if (!expired) {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (current == generation) {
										callback.onRefreshDone();
									}
								}
							}, CACHE_DURATION_MS - age);
						}
					}
				});
			}
		}, "ListLoader").start();
	}

	/** Drops every answer and refresh still to come. */
	public void cancelAll() {
		generation++;
		handler.removeCallbacksAndMessages(null);
	}

	private long fetchTime(int listId) {
		Long time;
		synchronized (fetchTimes) {
			time = fetchTimes.get(listId);
		}
		if (time == null) {
			DaoSession session = NewsApplicationBase.getDaoSessionFrom(context);
			LastUpdate update = session.getLastUpdateDao().load((long) listId);
			time = update == null || update.getTime() == null ? 0L : update.getTime().getTime();
		}
		return time;
	}
}
