/*
 * Renders race results from Player entries: ranking from index, driver name, nickname as the time
 * text and count with 停 appended, with an alternating row tint. Unlike QualifyingAdapter, it shows
 * the time exactly as given, without the "-" for blank values, and has no tag image.
 */
package com.evrotia.app.broadcastroom.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotia.app.broadcastroom.R;
import com.evrotia.app.broadcastroom.model.Player;

import java.util.ArrayList;

public class RaceRankingAdapter extends BaseAdapter {

	private ArrayList<Player> drivers = new ArrayList<Player>();
	
	public RaceRankingAdapter(ArrayList<Player> d) {
		drivers = d;
	}
	@Override
	public int getCount() {
		return drivers.size();
	}

	@Override
	public Object getItem(int position) {
		return drivers.get(position);
	}

	@Override
	public long getItemId(int position) {		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {			
			convertView = View.inflate(parent.getContext(), R.layout.f1_race_ranking_item, null);
			holder = new ViewHolder();
			holder.rankingText = (TextView) convertView.findViewById(R.id.f1_race_ranking_position);
			holder.driverText = (TextView) convertView.findViewById(R.id.f1_race_driver);
			holder.timeText = (TextView) convertView.findViewById(R.id.f1_race_time);
			holder.ptText = (TextView) convertView.findViewById(R.id.f1_race_pt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The list must stay non-null and hold at least position + 1 entries while the widget is
		// bound, because get is called without checks.
		Player driver = drivers.get(position);
		
		holder.rankingText.setText(Integer.toString(driver.index));
		holder.driverText.setText(driver.name);
		holder.timeText.setText(driver.nickname);
		// ptText receives count with 停 appended, so a count of 1 shows "1停".
		holder.ptText.setText(driver.count + "停");
		
		
		// alternate row shading
		if (position % 2 == 1) {
			// Odd rows get white at alpha 0x08, about 3%. Even rows get 0xFFFFFF, which has alpha
			// 0, so a recycled view loses the tint it had in an odd row.
			convertView.setBackgroundColor(0x08FFFFFF); 
		} else {
			convertView.setBackgroundColor(0xFFFFFF);
		}
		
		return convertView;
	}
	
	class ViewHolder {
		public TextView rankingText;
		public TextView driverText;
		public TextView timeText;
		public TextView ptText;
	}

}
