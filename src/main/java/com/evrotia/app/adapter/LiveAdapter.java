/*
 * Renders the games of a LiveGameList as themed LiveInfoView rows, creating them with
 * LiveGroupItemView.create when no recycled view is given. setLiveList must be called before the
 * list view queries the adapter, because the count and every row read liveList.getGames() on each
 * call.
 */
package com.evrotia.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evrotia.app.data.ThemeHelper;
import com.evrotia.app.view.LiveGroupItemView;
import com.evrotia.app.view.LiveInfoView;

public class LiveAdapter extends BaseAdapter {
	private Context context;
	private com.evrotia.app.entity.LiveGameList liveList;

	@Override
	public Object getItem(int position) {
		return getLive(position);
	}

	public void setLiveList(com.evrotia.app.entity.LiveGameList liveList) {
		this.liveList = liveList;
	}

	public LiveAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LiveInfoView imageItem = null;

		if (convertView == null) {
			imageItem = LiveGroupItemView.create(context);
		} else {
			imageItem = (LiveInfoView) convertView;
		}

		com.evrotia.app.entity.LiveGame live = getLive(position);
		imageItem.bind(live);
		// The theme is applied after every bind, so recycled rows also pick up the current theme.
		ThemeHelper.applyTheme(imageItem);

		return imageItem;
	}

	@Override
	public int getCount() {
		// Throws if setLiveList has not been called yet.
		return liveList.getGames().size();
	}

	public com.evrotia.app.entity.LiveGame getLive(int position) {
		return liveList.getGames().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
