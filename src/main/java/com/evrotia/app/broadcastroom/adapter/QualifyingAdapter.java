/*
 * Renders a qualifying session's driver rows from Player entries: position, name, a time shown as
 * "-" when blank, a stop count and a coloured tag image. The session number given at construction
 * decides which rows after the first ten get a green tag, while the first ten rows always get red.
 * Odd rows get a faint white tint.
 */
package com.evrotia.app.broadcastroom.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.app.broadcastroom.R;
import com.evrotia.app.broadcastroom.model.Player;

import java.util.ArrayList;

public class QualifyingAdapter extends BaseAdapter {

	private ArrayList<Player> drivers = new ArrayList<Player>();
	/**
	 * getView handles session values 4, 5 and 6 when choosing tags for rows from index 10 onward.
	 */
	private int session;
	
	public QualifyingAdapter(ArrayList<Player> d, int s) {
		drivers = d;
		session = s;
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
			convertView = View.inflate(parent.getContext(), R.layout.f1_qualifying_session_item, null);
			holder = new ViewHolder();
			holder.tagImage = (ImageView) convertView.findViewById(R.id.f1_qualify_tag);
			holder.positionText = (TextView) convertView.findViewById(R.id.f1_qualify_position);
			holder.nameText = (TextView) convertView.findViewById(R.id.f1_qualify_driver_name);
			holder.timeText = (TextView) convertView.findViewById(R.id.f1_qualify_time);
			holder.lapsText = (TextView) convertView.findViewById(R.id.f1_qualify_laps);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Player driver = drivers.get(position);
	
		
		// position is the zero-based row index, so rows 0 to 9, the first ten, get the red tag.
		if (position < 10) {
			holder.tagImage.setImageResource(R.drawable.indicator_red_big);
		} else {
			// In session 4, no row from index 10 on gets a tag. In session 5, rows 10 to 15 get
			// none and rows from 16 on get green. In session 6, every row from index 10 on gets
			// green.
			switch (session) {
			case 4:
				// Resource 0 clears the image, which matters because a recycled row may still show
				// a tag.
				holder.tagImage.setImageResource(0);
				break;
			case 5:
				if (position > 15) {
					holder.tagImage.setImageResource(R.drawable.indicator_green_big);
				} else {
					holder.tagImage.setImageResource(0);
				}				
				break;
			case 6:
				if (position > 9) {
					holder.tagImage.setImageResource(R.drawable.indicator_green_big);
				} else {
					holder.tagImage.setImageResource(0);
				}
				
				break;
			}
		}
		
		
		// The number shown comes from the driver's index field, not from the row position.
		holder.positionText.setText(Integer.toString(driver.index));
		holder.nameText.setText(driver.name);
		// nickname supplies the time text and must be non-null because trim is called on it.
		holder.timeText.setText((driver.nickname.trim().length() == 0 ? "-" : driver.nickname));
		// count is shown with 停 appended, so 2 renders as "2停".
		holder.lapsText.setText(driver.count + "停");
		
		// alternate row shading
		if (position % 2 == 1) {
			convertView.setBackgroundColor(0x08FFFFFF); 
		} else {
			convertView.setBackgroundColor(0xFFFFFF);
		}
		
		return convertView;
	}
	
	class ViewHolder {
		public ImageView tagImage;
		public TextView positionText;
		public TextView nameText;
		public TextView timeText;
		public TextView lapsText;
	}

}
