/*
 * Lists Room entries, one text row each, showing each room's type field and reusing a ViewHolder
 * cached in the view's tag for recycled rows.
 */
package com.evrotia.app.broadcastroom.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotia.app.broadcastroom.R;
import com.evrotia.app.broadcastroom.model.Room;

import java.util.ArrayList;

public class GameAdapter extends BaseAdapter {
	private ArrayList<Room> games;
	
	public GameAdapter(ArrayList<Room> games) {
		this.games = games;
	}
	@Override
	public int getCount() {
		return games.size();
	}

	@Override
	public Object getItem(int pos) {
		return games.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Returns the Room's own id rather than the row position, so item-click callbacks that
		// receive an id get the room id.
		return games.get(pos).id;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(parent.getContext(), R.layout.game_item, null);
			holder.titleText = (TextView) convertView.findViewById(R.id.game_title);			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The row's only text comes from Room.type.
		holder.titleText.setText(games.get(pos).type);
		
		return convertView;
	}
	
	private class ViewHolder {
		TextView titleText;
	}
}
