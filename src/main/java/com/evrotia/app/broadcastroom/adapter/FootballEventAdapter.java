/*
 * Renders a match timeline in which each Vote becomes a row showing its event on the host side or
 * the guest side, with a minute marker in the middle. Vote.id chooses the side, title fills the
 * player text, content fills the description and picks the mark icon through getMarkRes, and count
 * becomes the minute. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.evrotia.app.broadcastroom.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.app.broadcastroom.R;
import com.evrotia.app.broadcastroom.model.Vote;

import java.util.ArrayList;

public class FootballEventAdapter extends BaseAdapter {

	private ArrayList<Vote> events;
	
	public FootballEventAdapter(ArrayList<Vote> events) {
		this.events = events;
	}
	
	@Override
	public int getCount() {
		return events.size();
	}

	@Override
	public Object getItem(int position) {
		return events.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.football_event_item, null);
			holder = new ViewHolder();
			holder.hostEventLayout = (RelativeLayout) convertView.findViewById(R.id.football_host_event);
			holder.guestEventLayout = (RelativeLayout) convertView.findViewById(R.id.football_guest_event);
			holder.hostPlayer = (TextView) convertView.findViewById(R.id.host_event_player);
			holder.guestPlayer = (TextView) convertView.findViewById(R.id.guest_event_player);
			holder.hostDesc = (TextView) convertView.findViewById(R.id.host_event_desc);
			holder.guestDesc = (TextView) convertView.findViewById(R.id.guest_event_desc);
			holder.hostMark = (ImageView) convertView.findViewById(R.id.host_event_mark);
			holder.guestMark = (ImageView) convertView.findViewById(R.id.guest_event_mark);
			holder.timeText = (TextView) convertView.findViewById(R.id.football_event_time);
		    convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Vote event = events.get(position);
		// An id of 1 puts the event on the host side and any other id puts it on the guest side.
		// Both branches set the visibility of both layouts because a recycled row may have shown
		// the other side. INVISIBLE, unlike GONE, keeps the hidden side's space in the layout.
		if (event.id == 1) {
			holder.hostEventLayout.setVisibility(View.VISIBLE);
			holder.guestEventLayout.setVisibility(View.INVISIBLE);
			holder.hostPlayer.setText(event.title);
			holder.hostDesc.setText(event.content);
			holder.hostMark.setImageResource(getMarkRes(event.content));
		} else {
			holder.hostEventLayout.setVisibility(View.INVISIBLE);
			holder.guestEventLayout.setVisibility(View.VISIBLE);
			holder.guestPlayer.setText(event.title);
			holder.guestDesc.setText(event.content);
			holder.guestMark.setImageResource(getMarkRes(event.content));
		}
		// The minute is count with an apostrophe appended, so a count of 45 shows "45'".
		holder.timeText.setText(event.count + "'");
		return convertView;
	}

	/**
	 * Maps the description to a drawable by exact string match. 黄牌 (yellow card) gives the yellow
	 * mark, 红牌 (red card) and 两黄变红 (second yellow) give the red mark, and 进球 (goal), 点球 (penalty)
	 * and any other text give the goal mark. desc must not be null because equals is called on it.
	 */
	private int getMarkRes(String desc) {
		if (desc.equals("黄牌")) {
			return R.drawable.football_yellow_card_mark;
		} else if (desc.equals("红牌")) {
			return R.drawable.football_red_card_mark;
		} else if (desc.equals("进球")) {
			return R.drawable.football_goal_mark;
		} else if (desc.equals("两黄变红")) {
			return R.drawable.football_red_card_mark;
		} else if (desc.equals("点球")) {
			return R.drawable.football_goal_mark;
		} else {
			return R.drawable.football_goal_mark;
		}
	}
	
	/**
	 * Holds the views found once for each inflated row, so rebinding a recycled row does no
	 * findViewById lookups.
	 */
	class ViewHolder {
		public RelativeLayout hostEventLayout;
		public RelativeLayout guestEventLayout;
		public TextView hostPlayer;
		public TextView guestPlayer;
		public TextView hostDesc;
		public TextView guestDesc;
		public ImageView hostMark;
		public ImageView guestMark;
		public TextView timeText;
	}
	

}
