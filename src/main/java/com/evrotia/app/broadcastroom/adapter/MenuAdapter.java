/*
 * Builds a menu from MenuItem2 entries, each row an icon and a description. Each time the first
 * row is bound, it reads user_name from the app_prefs shared preferences and swaps its icon to
 * click_login when a name is stored, so the row reflects the login state whenever the list
 * redraws.
 */
package com.evrotia.app.broadcastroom.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.app.broadcastroom.R;
import com.evrotia.app.broadcastroom.model.MenuItem2;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {

	private ArrayList<MenuItem2> menuOptions;
	
	public MenuAdapter(ArrayList<MenuItem2> options) {
		menuOptions = options;
	}
	
	@Override
	public int getCount() {
		return menuOptions.size();
	}

	@Override
	public Object getItem(int position) {
		return menuOptions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is the entry's icon resource id, so ids are distinct only if no two entries
		// share an icon.
		return menuOptions.get(position).iconId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(parent.getContext(), R.layout.menu_more_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.menu_item_icon);
			holder.descText = (TextView) convertView.findViewById(R.id.menu_item_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// the first entry shows a different icon once a user is logged in
		if (position == 0) {
			// The preference is read on every bind of row 0 rather than cached, so a login or
			// logout shows the next time the row is bound. A missing key yields "", which counts
			// as logged out.
			SharedPreferences  mPreferences = parent.getContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
			String userName = mPreferences.getString("user_name", "");
			if (userName.equals("")) {
				// The entry's own icon is set here too, because a recycled view may still show
				// click_login.
				holder.icon.setImageResource(menuOptions.get(position).iconId);
			} else {
				holder.icon.setImageResource(R.drawable.click_login);
			}
			
		} else {
			holder.icon.setImageResource(menuOptions.get(position).iconId);
		}
		holder.descText.setText(menuOptions.get(position).stringId);
		
		return convertView;
	}
	
	class ViewHolder {
		public ImageView icon;
		public TextView descText;
	}

}
