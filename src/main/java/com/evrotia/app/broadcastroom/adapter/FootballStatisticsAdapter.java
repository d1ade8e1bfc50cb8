/*
 * Shows a two-sided statistics table with one Notice per row: title in the host column, content in
 * the guest column and link as the statistic name between them. Rows reuse a ViewHolder cached in
 * the view's tag, and their background alternates by position.
 */
package com.evrotia.app.broadcastroom.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotia.app.broadcastroom.R;
import com.evrotia.app.broadcastroom.model.Notice;

import java.util.ArrayList;

public class FootballStatisticsAdapter extends BaseAdapter {

	private ArrayList<Notice> statistics;
	
	public FootballStatisticsAdapter(ArrayList<Notice> slist){
		statistics = slist;
	}
	
	@Override
	public int getCount() {
		return statistics.size();
	}

	@Override
	public Object getItem(int position) {
		return statistics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.football_statistics_item, null);
			holder = new ViewHolder();
			holder.hostStats = (TextView) convertView.findViewById(R.id.football_host_statistics);
			holder.guestStats = (TextView) convertView.findViewById(R.id.football_guest_statistics);
			holder.nameText = (TextView) convertView.findViewById(R.id.football_statistics_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A blank or whitespace-only value shows "-". A non-blank value is shown untrimmed. title
		// and content must be non-null because trim is called on them.
		holder.hostStats.setText(statistics.get(position).title.trim().equals("") ? "-" : statistics.get(position).title);
		holder.guestStats.setText(statistics.get(position).content.trim().equals("") ? "-" : statistics.get(position).content);
		holder.nameText.setText(statistics.get(position).link);
		// alternate row shading
		if (position % 2 == 1) {
			// 0x08FFFFFF is white at alpha 0x08, which is 8 of 255 or about 3%, so odd rows such
			// as 1 and 3 get a faint tint.
			convertView.setBackgroundColor(0x08FFFFFF); 
		} else {
			// 0xFFFFFF has alpha 0, so even rows are fully transparent. The colour is set
			// explicitly because a recycled view may still carry the odd-row tint.
			convertView.setBackgroundColor(0xFFFFFF);
		}
		return convertView;
	}

	class ViewHolder {
		public TextView hostStats;
		public TextView guestStats;
		public TextView nameText;
	}
}
