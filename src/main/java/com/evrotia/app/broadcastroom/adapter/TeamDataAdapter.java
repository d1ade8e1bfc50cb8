/*
 * Binds MatchText statistics rows, each with a label and host and guest values, into three text
 * views with alternating backgrounds. getCount and getItem treat a null list as empty.
 */
package com.evrotia.app.broadcastroom.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotia.app.broadcastroom.R;
import com.evrotia.app.broadcastroom.model.MatchText;

import java.util.ArrayList;

/**
 * 球队数据Adapter
 */
public class TeamDataAdapter extends BaseAdapter
{
	private ArrayList<MatchText> teamDataList;

	public TeamDataAdapter(ArrayList<MatchText> teamDataList)
	{
		this.teamDataList = teamDataList;
	}

	@Override
	public int getCount() {
		return teamDataList != null ? teamDataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return teamDataList != null ? teamDataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TeamDataHolder holder;
		if (convertView == null) {
			holder = new TeamDataHolder();
			convertView = View.inflate(parent.getContext(), R.layout.basketball_team_data_item, null);
			holder.covarianceView = (TextView) convertView.findViewById(R.id.basketball_team_covariance_item);
			holder.hostDataView = (TextView) convertView.findViewById(R.id.basketball_host_team_data);
			holder.guestDataView = (TextView) convertView.findViewById(R.id.basketball_guest_team_data);
			convertView.setTag(holder);
		} else {
			holder = (TeamDataHolder) convertView.getTag();
		}
		
		// getView is reached only for positions below getCount, so the list is non-null here.
		final MatchText teamData = teamDataList.get(position);
		try {
			holder.covarianceView.setText(teamData.name);
			holder.hostDataView.setText(teamData.host);
			holder.guestDataView.setText(teamData.guest);
		} catch (Exception e) {
		}
		
		// Odd rows get 0x08ffffff, which is white at alpha 0x08, a faint tint. Even rows get
		// 0xffffff, whose alpha byte is 0, so they are fully transparent. Both branches are
		// needed; otherwise a recycled odd row would keep its tint at an even position.
		if (position % 2 == 1) {
			convertView.setBackgroundColor(0x08ffffff);
		} else {
			convertView.setBackgroundColor(0xffffff);
		}
		return convertView;
	}
	private class TeamDataHolder {
		public TextView covarianceView;
		public TextView hostDataView;
		public TextView guestDataView;
	}
}
